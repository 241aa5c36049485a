/*
 * Shows the regional top-chart video list in a fragment and keeps it in step with a chart list
 * cached on the activity's manager. When the view is set up, a cached chart is shown at once.
 * Otherwise a background task fetches the chart, marks favourites, stores a copy in the cache and
 * hands the fetched list to displayTracks. After each non-empty display, showAds may build a copy
 * with native ad rows and display that, and hideAds swaps back to a copy of the cache when ad rows
 * are present. Each list that is shown belongs to the fragment, because the next display clears
 * it.
 */
package floating.hd.player.actfragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.youtubeplayer.youtubeapi.executor.DBExecutorSupplier;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.utils.YoutubeApiNetUtils;

import floating.hd.player.MainActivity;
import floating.hd.player.R;
import floating.hd.player.adapters.adapterDBTrack;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.IDBTaskListener;
import floating.hd.player.dbtasks.TaskDB;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.Utilsapp;
import floating.hd.player.view.CircularBarProgress;

import java.util.ArrayList;

public class TopChartFrag extends FragmentDBIDB implements Constants {
    public static final String TAG = TopChartFrag.class.getSimpleName();
    private LinearLayout layoutResult;
    private TextView textNoResult;
    private CircularBarProgress progressBar;
    private adapterDBTrack adapter;
    private MainActivity activity;
    private ListView listTracks;
    private TaskDB task;
    /**
     * List the adapter currently shows. displayTracks and onDestroy clear it, so it must be a copy
     * of the cached chart list and never the cache itself.
     */
    private ArrayList<YoutubeObject> trackList;
    /**
     * Set in onDestroy so that displayTracks calls arriving late, from the task or from posted
     * runnables, do nothing.
     */
    private boolean destroyed;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_list_video_top_chart, container, false);
    }

    @Override
    public void findView() {
        activity = (MainActivity) getActivity();
        listTracks = (ListView) mRootView.findViewById(R.id.list_tracks);

        // Pauses image loading while the list scrolls and while it flings; displayTracks resumes
        // it after setting each new adapter.
        PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        listTracks.setOnScrollListener(mPauseOnScrollListener);
        layoutResult = (LinearLayout) mRootView.findViewById(R.id.layout_result);
        textNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);

        Button btnTry = (Button) mRootView.findViewById(R.id.btn_retry);
        btnTry.setTypeface(activity.mTypefaceNormal);
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTopCharts(true);
            }
        });

        progressBar = (CircularBarProgress) mRootView.findViewById(R.id.progressBar1);
        textNoResult.setTypeface(activity.mTypefaceNormal);

        ArrayList<YoutubeObject> mListTopChart = activity.mTotalMng.getListTopCharts();
        LogDB.d(TAG, "============>mListTopChart=" + (mListTopChart != null ? mListTopChart.size() : 0));
        if (mListTopChart != null) {
            // The cache is cloned because displayTracks later clears the list it holds, and
            // showing the cache directly would empty it.
            displayTracks((ArrayList<YoutubeObject>) mListTopChart.clone());
        } else {
            loadTopCharts(true);
        }
    }

    public void startRefreshWhenLostNetWork() {
        loadTopCharts(true);
    }

    /**
     * forceLoad lets a new load start while the progress bar is showing, and it also decides
     * whether the bar is shown for this load. Every caller here passes true.
     */
    private void loadTopCharts(final boolean forceLoad) {
        boolean isOnline = Utilsapp.isOnline(activity);
        if (!isOnline) {
            layoutResult.setVisibility(View.VISIBLE);
            textNoResult.setText(R.string.info_lose_internet);
            showLoading(false, false);
            return;
        }
        // Reset to the empty-result text so that, if the fetch returns nothing, displayTracks
        // shows this message rather than the offline one.
        textNoResult.setText(R.string.title_no_video);
        if (progressBar.getVisibility() == View.VISIBLE && !forceLoad) {
            return;
        }

        task = new TaskDB(new IDBTaskListener() {
            public ArrayList<YoutubeObject> results;

            @Override
            public void onPreExcute() {
                showLoading(true, forceLoad);
                layoutResult.setVisibility(View.GONE);
            }

            @Override
            public void onDoInBackground() {
                String apiKey = "YOUR_YOUTUBE_API_KEY";
                String countryCode = activity.mTotalMng.getCountryCode();
                // Runs off the UI thread and asks for up to 50 chart entries for the manager's
                // country code.
                results = YoutubeApiNetUtils.getExploreDatas(apiKey, countryCode, 50);
                if (results != null && results.size() > 0) {
                    for (YoutubeObject track : results) {
                        // Favourite flags are copied from the manager's store so the row icons are
                        // right on first display.
                        boolean isFavorite = activity.mTotalMng.isFavoriteTrack(track.getId());
                        track.setFavorite(isFavorite);
                    }
                    // On a null or empty result the cache keeps its earlier chart, and
                    // displayTracks then shows the no-result layout. The cache gets a copy because
                    // results goes on to become trackList, which later gets cleared.
                    activity.mTotalMng.setListTopCharts((ArrayList<YoutubeObject>) results.clone());
                }
            }

            @Override
            public void onPostExcute() {
                showLoading(false, false);
                displayTracks(results);
            }
        });
        task.execute();
    }

    private void displayTracks(ArrayList<YoutubeObject> results) {
        // Guards against a task or posted runnable finishing after the view is gone or the
        // fragment is destroyed.
        if (listTracks == null || destroyed) {
            return;
        }
        // The adapter is detached before the old list is cleared, so the list view never reads
        // from a list that is being emptied.
        listTracks.setAdapter(null);
        if (trackList != null) {
            trackList.clear();
            trackList = null;
        }
        trackList = results;

        if (results != null && results.size() > 0) {
            layoutResult.setVisibility(View.GONE);
            this.adapter = new adapterDBTrack(activity, results, activity.mTypefaceBold, activity.mTypefaceNormal, activity.mTrackOptions);
            listTracks.setAdapter(adapter);
            adapter.setOnYoutubeTrackListener(new adapterDBTrack.OnYoutubeTrackListener() {
                @Override
                public void onListenTrack(YoutubeObject mTrackObject) {
                    // Plays from the cached chart, which has no ad rows, rather than from the
                    // displayed list.
                    activity.startPlayingList(mTrackObject, activity.mTotalMng.getListTopCharts());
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

            // Called on every non-empty display, including the one showAds itself triggers; the
            // size checks inside showAds end that cycle.
            showAds(activity);
        } else {
            layoutResult.setVisibility(View.VISIBLE);
        }
        // Restarts image loading in case the scroll listener left it paused.
        ImageLoader.getInstance().resume();
    }

    /**
     * The bar shows only when both flags are true; any other pair hides it.
     */
    public void showLoading(boolean isLoading, boolean isBuffering) {
        int v = View.GONE;
        if (isBuffering && isLoading) {
            v = View.VISIBLE;
        }
        progressBar.setVisibility(v);
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the favourite flag on the first track whose id matches, ignoring case, in both the
     * shown list and the cache. Rows are refreshed only when the shown list held the track. Tracks
     * with an empty id never match.
     */
    public void notifyUpdateFavorite(String trackId, boolean isFavorite) {
        boolean isNeedUpdate = false;
        if (trackList != null && trackList.size() > 0) {
            for (YoutubeObject track : trackList) {
                String trackIdAPI = track.getId();
                if (!StringUtils.isEmptyString(trackIdAPI) && trackIdAPI.equalsIgnoreCase(trackId)) {
                    isNeedUpdate = true;
                    track.setFavorite(isFavorite);
                    break;
                }
            }
        }
        ArrayList<YoutubeObject> listTopCharts = activity.mTotalMng.getListTopCharts();
        if (listTopCharts != null && listTopCharts.size() > 0) {
            for (YoutubeObject track : listTopCharts) {
                String trackIdAPI = track.getId();
                if (!StringUtils.isEmptyString(trackIdAPI) && trackIdAPI.equalsIgnoreCase(trackId)) {
                    track.setFavorite(isFavorite);
                    break;
                }
            }
        }

        if (isNeedUpdate) {
            // Adapter refreshes must run on the UI thread, so the notification is posted there
            // whatever thread calls this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the list is cleared so that any later displayTracks call returns at once.
        destroyed = true;
        if (trackList != null) {
            trackList.clear();
            trackList = null;
        }
        try {
            if (task != null) {
                // Cancels the fetch if it is still running; the catch keeps a failure here from
                // breaking fragment teardown.
                task.cancel(true);
                task = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAds(final Context mContext) {
        // No ads are added before the view is set up, or while the activity has a non-empty
        // playing list.
        if (activity == null) {
            return;
        }
        final ArrayList<YoutubeObject> listPlayingTrackObjects = activity.mVideoMng.getListPlayingTrackObjects();
        if (listPlayingTrackObjects != null && listPlayingTrackObjects.size() > 0) {
            return;
        }

        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<YoutubeObject> listTrackFull = activity.mTotalMng.getListTopCharts();
                // Proceeds only when the displayed list matches the cache's size, meaning no ad
                // rows are present yet. This check, and the one after the insertion below, end
                // the displayTracks/showAds cycle.
                if (trackList == null || trackList.size() <= 0 ||
                        listTrackFull == null || listTrackFull.size() != trackList.size()) {
                    return;
                }
                if (Utilsapp.isOnline(activity)) {
                    // Ad placeholders go into a copy of the cache. For each ADS_FREQ entry, a
                    // placeholder marked as a native ad is inserted at that index when the chart
                    // has more items than the entry. For example, a 50-item chart and an entry of
                    // 10 gives 50 >= 11, so a placeholder lands at index 10. The check uses the
                    // original size while each insert shifts later items, so later entries index
                    // into the grown list.
                    final ArrayList<YoutubeObject> tracks = (ArrayList<YoutubeObject>) listTrackFull.clone();
                    int size = tracks.size();
                    for (int index = 0; index < ADS_FREQ.length; index++) {
                        if (size >= ADS_FREQ[index] + 1) {
                            YoutubeObject mTrack = new YoutubeObject();
                            mTrack.setNativeAds(true);
                            try {
                                tracks.add(ADS_FREQ[index], mTrack);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A chart shorter than every ad position gets no ad row: it stays as shown,
                    // since showing it again would come back here without end.
                    if (tracks.size() == size) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The ad list is shown on the UI thread. Its larger size makes the
                            // next showAds call stop at the size check.
                            displayTracks(tracks);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void hideAds() {
        if (activity == null) {
            return;
        }
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<YoutubeObject> topCharts = activity.mTotalMng.getListTopCharts();
                if (trackList != null && trackList.size() > 0 &&
                        topCharts != null && trackList.size() > topCharts.size()) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            displayTracks((ArrayList<YoutubeObject>) topCharts.clone());
                        }
                    });
                }
            }
        });
    }
}
