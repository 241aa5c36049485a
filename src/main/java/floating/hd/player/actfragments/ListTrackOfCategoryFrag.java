/*
 * Shows the videos of the selected genre. findView wires the list, the result panel and a retry
 * button, and then loadTracks takes one of three paths. A kept list for the same country code is
 * shown at once. With no network the offline message is shown. Otherwise a TaskDB runs the search:
 * onDoInBackground fills results off the UI thread and onPostExcute passes them to displayTracks.
 * displayTracks keeps the list in trackList, which notifyFavorite later searches to change one
 * track's flag, and onDestroy cancels the last task started.
 */
package floating.hd.player.actfragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.utils.YoutubeApiNetUtils;

import floating.hd.player.MainActivity;
import floating.hd.player.R;
import floating.hd.player.adapters.adapterDBTrack;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.IDBTaskListener;
import floating.hd.player.dbtasks.TaskDB;
import floating.hd.player.mObj.ObjectCategory;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.Utilsapp;
import floating.hd.player.view.CircularBarProgress;

import java.util.ArrayList;

/**
 * The videos of the genre in mTotalMng.getObjectCategory(), searched by the genre's name. The
 * result is kept in the category with the country code, so another visit makes no request.
 */
public class ListTrackOfCategoryFrag extends FragmentDBIDB implements Constants {
    public static final String TAG = ListTrackOfCategoryFrag.class.getSimpleName();
    private MainActivity activity;
    private ListView listTracks;
    private LinearLayout layoutResult;
    private TextView textNoResult;
    private CircularBarProgress progressBar;
    private adapterDBTrack adapter;
    private ArrayList<YoutubeObject> trackList;
    private TaskDB task;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_list_video_top_chart, container, false);
    }

    @Override
    public void findView() {
        activity = (MainActivity) getActivity();
        listTracks = (ListView) mRootView.findViewById(R.id.list_tracks);
        // Pauses image loading while the list scrolls and while it flings, so thumbnails load only
        // when the list is at rest.
        listTracks.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        layoutResult = (LinearLayout) mRootView.findViewById(R.id.layout_result);
        textNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
        textNoResult.setTypeface(activity.mTypefaceNormal);
        progressBar = (CircularBarProgress) mRootView.findViewById(R.id.progressBar1);

        Button btnTry = (Button) mRootView.findViewById(R.id.btn_retry);
        btnTry.setTypeface(activity.mTypefaceNormal);
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the same checks again, so a kept list or the offline message can come
                // back instead of a request.
                loadTracks();
            }
        });
        loadTracks();
    }

    private void loadTracks() {
        final ObjectCategory category = activity.mTotalMng.getObjectCategory();
        final String countryCode = activity.mTotalMng.getCountryCode();
        ArrayList<YoutubeObject> keptTracks = category.getListYoutubeObjects();
        // TextUtils.equals treats two nulls as equal, so a list kept with a null country code is
        // reused while the current code is also null. A list kept for another country is searched
        // again.
        if (keptTracks != null && TextUtils.equals(countryCode, category.getCountryCode())) {
            // Favorites may have changed while this page was closed.
            for (YoutubeObject track : keptTracks) {
                track.setFavorite(activity.mTotalMng.isFavoriteTrack(track.getId()));
            }
            displayTracks(keptTracks);
            return;
        }
        // On this path trackList and the adapter are left as they were.
        if (!Utilsapp.isOnline(activity)) {
            layoutResult.setVisibility(View.VISIBLE);
            textNoResult.setText(R.string.info_lose_internet);
            return;
        }
        task = new TaskDB(new IDBTaskListener() {
            // Written on the background thread and read in onPostExcute. displayTracks treats null
            // as a failed request.
            public ArrayList<YoutubeObject> results;

            @Override
            public void onPreExcute() {
                progressBar.setVisibility(View.VISIBLE);
                layoutResult.setVisibility(View.GONE);
            }

            @Override
            public void onDoInBackground() {
                // The genre name is URL-encoded before it goes into the query. For example, "Hip
                // Hop" becomes "Hip+Hop".
                results = YoutubeApiNetUtils.getListTrackObjectsByQuery(StringUtils.urlEncodeString(category.getName()),
                        YOUTUBE_API_KEY, 50, null);
                // Only a non-empty result is kept, so a failed or empty search is tried again.
                if (results != null && results.size() > 0) {
                    for (YoutubeObject track : results) {
                        // The flags are set here, before the list is stored or shown.
                        track.setFavorite(activity.mTotalMng.isFavoriteTrack(track.getId()));
                    }
                    // The list and the country code are stored together, because the check at the
                    // top of loadTracks needs both.
                    category.setListYoutubeObjects(results);
                    category.setCountryCode(countryCode);
                }
            }

            @Override
            public void onPostExcute() {
                progressBar.setVisibility(View.GONE);
                displayTracks(results);
            }
        });
        task.execute();
    }

    /**
     * Null results mean the request failed.
     */
    private void displayTracks(final ArrayList<YoutubeObject> results) {
        // trackList is set even to null or an empty list, so notifyFavorite then finds nothing to
        // change.
        trackList = results;
        if (results == null || results.size() == 0) {
            layoutResult.setVisibility(View.VISIBLE);
            // A null list gives the server error text; an empty list gives the no-video text.
            textNoResult.setText(results == null ? R.string.info_server_error : R.string.title_no_video);
            return;
        }
        layoutResult.setVisibility(View.GONE);
        // Each display makes a new adapter instead of updating the old one.
        adapter = new adapterDBTrack(activity, results, activity.mTypefaceBold, activity.mTypefaceNormal, activity.mTrackOptions);
        adapter.setOnYoutubeTrackListener(new adapterDBTrack.OnYoutubeTrackListener() {
            @Override
            public void onListenTrack(YoutubeObject mTrackObject) {
                // The whole result list goes along with the tapped track.
                activity.startPlayingList(mTrackObject, results);
            }

            @Override
            public void onFavoriteTrack(YoutubeObject mTrackObject) {
                activity.checkFavorite(mTrackObject);
            }

            @Override
            public void onShowMenu(View mView, YoutubeObject mTrackObject) {
                activity.showPopupMenu(mView, mTrackObject, false);
            }
        });
        listTracks.setAdapter(adapter);
    }

    /**
     * May be called off the UI thread; the refresh is posted to it.
     */
    public void notifyFavorite(String trackId, boolean isFavorite) {
        if (trackList != null) {
            for (YoutubeObject track : trackList) {
                // Ids are compared ignoring case. Only the first match is changed, and then the
                // loop stops.
                if (track.getId().equalsIgnoreCase(trackId)) {
                    track.setFavorite(isFavorite);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyData();
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public void notifyData() {
        // Null until a non-empty result has been displayed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // task holds only the last task that loadTracks started.
        if (task != null) {
            task.cancel(true);
        }
    }
}
