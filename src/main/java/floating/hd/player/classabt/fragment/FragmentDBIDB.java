/*
 * Abstract base fragment that drives subclass views through a fixed lifecycle: onCreateView stores
 * the root that the subclass inflates, the first onActivityCreated reads the arguments once and
 * then calls findView, and later lifecycle calls repeat findView only when that is enabled. The id
 * or tag read from the arguments locates a home fragment, which backToHome shows again while
 * removing this one. A banner ad can be placed in the root's layout_ads container; it is shown
 * only after it loads and only while online, ads are enabled and nothing is playing.
 */
package floating.hd.player.classabt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.youtubeplayer.youtubeapi.manager.VideoDataMng;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.R;
import floating.hd.player.constants.Constants;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.Utilsapp;

import java.util.ArrayList;

public abstract class FragmentDBIDB extends Fragment implements FragmentConstantsIDB {
    public static final String TAG = FragmentDBIDB.class.getSimpleName();
    public int mIdFragment;
    public String mNameFragment;
    private boolean activityCreated;
    public RelativeLayout mLayoutAds;
    public View mRootView;
    /**
     * Set on the first onActivityCreated so the arguments are read only once, even when the view
     * is recreated while the same instance is kept.
     */
    private boolean dataExtracted;
    /**
     * Defaults to false, which makes findView run only once; when true, it also runs on later
     * onActivityCreated calls and on each onStart after the activity has been created.
     */
    private boolean allowFindViewContinous;

    public FragmentDBIDB() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = onInflateLayout(inflater, container, savedInstanceState);
        return mRootView;
    }

    public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first pass must extract the data before findView, because subclasses may build their
        // views from mNameFragment and mIdFragment.
        if (dataExtracted == false) {
            dataExtracted = true;
            onExtractData();
            findView();
        } else if (allowFindViewContinous == true) {
            findView();
        }
        activityCreated = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activityCreated check keeps findView from running in onStart before the first
        // onActivityCreated has set things up.
        if (allowFindViewContinous == true && activityCreated == true) {
            findView();
        }
    }

    public abstract void findView();

    public void notifyData() {

    }

    /**
     * Without arguments both fields keep their defaults (null and 0). A missing id key also reads
     * as 0, so getFragmentHome then falls back to the tag.
     */
    public void onExtractData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNameFragment = bundle.getString(KEY_NAME_FRAGMENT);
            mIdFragment = bundle.getInt(KEY_ID_FRAGMENT);
        }
    }

    /**
     * Removing this fragment and showing home happen in one transaction. If no home fragment is
     * found, only the removal is committed.
     */
    public void backToHome(FragmentActivity mContext) {
        FragmentTransaction mFragmentTransaction = mContext.getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.remove(this);
        // show fragment home
        Fragment fragment = getFragmentHome(mContext);
        if (fragment != null) {
            mFragmentTransaction.show(fragment);
        }
        mFragmentTransaction.commit();
    }

    public void setAllowFindViewContinous(boolean isAllowFindViewContinous) {
        this.allowFindViewContinous = isAllowFindViewContinous;
    }

    /**
     * The id takes precedence: a positive id is looked up with findFragmentById, otherwise a
     * non-empty name is used as a tag. If both are absent, the result is null.
     */
    public Fragment getFragmentHome(FragmentActivity mContext) {
        Fragment fragmentHome = null;
        if (mIdFragment > 0) {
            fragmentHome = mContext.getSupportFragmentManager().findFragmentById(mIdFragment);
        } else if (!StringUtils.isEmptyString(mNameFragment)) {
            fragmentHome = mContext.getSupportFragmentManager().findFragmentByTag(mNameFragment);
        }
        return fragmentHome;
    }

    public void hideAds() {
        if (mLayoutAds != null) {
            mLayoutAds.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mRootView, so call it after onCreateView. When offline, when there is no container, or
     * when the container already has children, the container is only hidden, so repeated calls
     * never add a second banner.
     */
    public void setUpLayoutAdmob(
            final Context mContext) {
        if (mRootView != null) {
            mLayoutAds = (RelativeLayout) mRootView.findViewById(R.id.layout_ads);
            if (!Utilsapp.isOnline(mContext) || mLayoutAds == null || mLayoutAds.getChildCount() != 0) {
                hideAds();
            } else {
                AdView mAdBannerView = new AdView(mContext);
                mAdBannerView.setAdUnitId(Constants.ADMOB_BANNER_ID);
                mAdBannerView.setAdSize(AdSize.SMART_BANNER);
                mLayoutAds.addView(mAdBannerView);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(Constants.TEST_DEVICE).build();
                mAdBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        showAds(mContext);
                    }
                });
                mAdBannerView.loadAd(adRequest);
                // The container stays hidden until onAdLoaded calls showAds, which decides whether
                // it becomes visible.
                hideAds();
            }
        }
    }

    /**
     * The container becomes visible only when online, with SHOW_ADS true, and when VideoDataMng's
     * playing list is null or empty. Every other path hides it.
     */
    public void showAds(Context mContext) {
        if (mLayoutAds != null) {
            if (Utilsapp.isOnline(mContext)) {
                if (Constants.SHOW_ADS == true) {
                    ArrayList<YoutubeObject> mListSongPlaying = VideoDataMng.getInstance().getListPlayingTrackObjects();
                    if (mListSongPlaying == null || mListSongPlaying.size() == 0) {
                        mLayoutAds.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
            hideAds();
        }
    }
}
