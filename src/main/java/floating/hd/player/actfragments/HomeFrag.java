/*
 * Builds the home pager from four child fragments in a fixed order, reusing any that the child
 * fragment manager kept across a rotation, with the tab titles in the same order. It keeps direct
 * handles to the top chart and playlist pages, so the activity can route favorite, playlist,
 * network and ad events to them. notifyPlaylist and onNetworkState rely on those handles, which
 * are set in findView.
 */
package floating.hd.player.actfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import floating.hd.player.MainActivity;
import floating.hd.player.R;
import floating.hd.player.classabt.SlidingTripAdapterDB;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.view.ViewPagerDB;

import java.util.ArrayList;

/**
 * The home: tabs over Top chart, Search, Genres and Playlist. The action bar title follows the
 * page on show.
 */
public class HomeFrag extends FragmentDBIDB {
    public static final String TAG = HomeFrag.class.getSimpleName();
    private MainActivity activity;
    private ViewPagerDB viewPager;
    private ArrayList<Fragment> pages;
    private ArrayList<String> titles;
    private TopChartFrag topChartFrag;
    private PlaylistFrag playlistFrag;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_home, container, false);
    }

    @Override
    public void findView() {
        activity = (MainActivity) getActivity();
        // MainActivity.updateFavorite reads child fragment 1 as the SearchTrackFrag.
        pages = new ArrayList<>();
        pages.add(new TopChartFrag());
        pages.add(new SearchTrackFrag());
        pages.add(new GenreFrag());
        pages.add(new PlaylistFrag());
        for (int i = 0; i < pages.size(); i++) {
            // After a rotation the pager shows the pages that the child fragment manager kept
            // under its tags, not new ones: those are the pages to hand on to.
            Fragment kept = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
            if (kept != null) {
                pages.set(i, kept);
            }
        }
        // These are read after the swap, so the handles point at the fragments actually on show.
        // Indices 0 and 3 follow the add order above.
        topChartFrag = (TopChartFrag) pages.get(0);
        playlistFrag = (PlaylistFrag) pages.get(3);

        // Titles share the page indices, and refreshTitle reads the title at the pager's current
        // item.
        titles = new ArrayList<>();
        titles.add(getString(R.string.title_top_chart));
        titles.add(getString(R.string.title_search_music));
        titles.add(getString(R.string.title_genre));
        titles.add(getString(R.string.title_playlist));

        viewPager = (ViewPagerDB) mRootView.findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        // Every page is created at once and kept, so the child fragments are added in page order.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(new SlidingTripAdapterDB(getChildFragmentManager(), pages, titles));
        // This fires only when the page changes, not for the page shown first.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTitle();
            }
        });
        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        setUpLayoutAdmob(activity);
    }

    public void refreshTitle() {
        activity.setActionBarTitle(titles.get(viewPager.getCurrentItem()));
    }

    public void notifyFavorite(String id, boolean isFavorite) {
        // Before findView there is no page to tell.
        if (topChartFrag != null) {
            topChartFrag.notifyUpdateFavorite(id, isFavorite);
        }
    }

    /**
     * Expects findView to have run, because playlistFrag is set there.
     */
    public void notifyPlaylist() {
        playlistFrag.notifyData();
    }

    public void onNetworkState(boolean isHave) {
        // Only a regained connection starts a top chart refresh. A lost connection does nothing
        // here.
        if (isHave) {
            topChartFrag.startRefreshWhenLostNetWork();
        }
    }

    @Override
    public void showAds(Context mContext) {
        super.showAds(mContext);
        // The cast requires every page to be a FragmentDBIDB. Each page is told as well as this
        // fragment.
        for (Fragment page : pages) {
            ((FragmentDBIDB) page).showAds(mContext);
        }
    }

    @Override
    public void hideAds() {
        super.hideAds();
        for (Fragment page : pages) {
            ((FragmentDBIDB) page).hideAds();
        }
    }
}
