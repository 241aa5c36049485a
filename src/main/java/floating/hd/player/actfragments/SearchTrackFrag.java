/*
 * Runs a keyword video search and lists the results. It keeps two lists: fetchedTracks holds the
 * tracks as fetched, and searchResults holds what the adapter shows. search checks the input and
 * connectivity, shows a spinner or a dialog, and queues the network query with favorite flags set
 * on the DB action queue. It then hands a copy of the results to showResults on the UI thread.
 * Once results are shown, showAds may rebuild the displayed list from a copy of fetchedTracks with
 * native-ad items inserted, and hideAds restores a plain copy.
 */
package floating.hd.player.actfragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.dbtasks.TaskDB;
import floating.hd.player.utils.ListExcuteActionDB;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.Utilsapp;
import floating.hd.player.view.CircularBarProgress;

import java.util.ArrayList;

public class SearchTrackFrag extends FragmentDBIDB implements Constants {

    public static final String TAG = SearchTrackFrag.class.getSimpleName();
    private MainActivity activity;
    private ListView trackList;
    private adapterDBTrack trackAdapter;
    /**
     * The list bound to the adapter, which may contain native-ad items. Every caller of
     * showResults passes a copy, so this is never the same object as fetchedTracks.
     */
    private ArrayList<YoutubeObject> searchResults;

    /**
     * Tracks from the latest search with no ad items; playback uses this list. It is replaced on
     * the DB queue thread in search and read from other threads.
     */
    private ArrayList<YoutubeObject> fetchedTracks;

    private TextView emptyText;

    private CircularBarProgress progressBar;

    private TaskDB task;
    private EditText searchField;
    private String query;
    /**
     * Set in onDestroy and checked by search's UI callback, so a late result does not touch the
     * views.
     */
    private boolean destroyed;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_search_video, container, false);
    }

    @Override
    public void findView() {
        activity = (MainActivity) getActivity();

        trackList = (ListView) mRootView.findViewById(R.id.list_tracks);
        final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        trackList.setOnScrollListener(listener);

        emptyText = (TextView) mRootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(activity.mTypefaceNormal);

        progressBar = (CircularBarProgress) mRootView.findViewById(R.id.progressBar1);

        searchField = (EditText) mRootView.findViewById(R.id.ed_search);
        searchField.setTypeface(activity.mTypefaceNormal);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search key starts a search; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchField.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        // Both flags false, so the progress bar starts hidden.
        showLoading(false, false);

        // Focus and the soft keyboard are requested so the user can type at once.
        searchField.setFocusable(true);
        searchField.setFocusableInTouchMode(true);
        searchField.requestFocus();
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showResults(ArrayList<YoutubeObject> trackObjects, boolean tryAds) {
        // The adapter is detached before its old list is emptied below.
        trackList.setAdapter(null);

        if (searchResults != null) {
            // Because search, showAds and hideAds each pass a copy, emptying the old display list
            // here never empties fetchedTracks.
            searchResults.clear();
            searchResults = null;
        }

        searchResults = trackObjects;

        // A null or empty list hides the list view and shows the no-video text.
        if (searchResults != null && searchResults.size() > 0) {
            trackList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            trackAdapter = new adapterDBTrack(activity, searchResults, activity.mTypefaceBold,
                    activity.mTypefaceLight, activity.mTrackOptions);
            trackList.setAdapter(trackAdapter);

            trackAdapter.setOnYoutubeTrackListener(new adapterDBTrack.OnYoutubeTrackListener() {
                @Override
                public void onListenTrack(YoutubeObject mTrackObject) {
                    LogDB.d(TAG, "=================>mListTrackObjects=" + (fetchedTracks != null ? fetchedTracks.size() : 0));
                    // Playback uses fetchedTracks rather than the displayed list, so native-ad
                    // items never reach the playing queue; the log prints 0 when it is null.
                    activity.startPlayingList(mTrackObject, fetchedTracks);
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

            // Only search passes true; showAds and hideAds pass false, so a rebuilt list does not
            // start another ad pass.
            if (tryAds) showAds(activity);

        } else {
            emptyText.setText(R.string.title_no_video);
            trackList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public void notifyUpdateFavorite(String trackId, boolean isFavo) {
        boolean checkUpdate = false;
        // Ids are matched ignoring case, and only the first match is updated. ArrayList.clone
        // copies references, so the changed object is also the one held in fetchedTracks.
        if (searchResults != null && searchResults.size() > 0) {
            for (YoutubeObject youtubeObject : searchResults) {
                String id = youtubeObject.getId();
                if (!StringUtils.isEmptyString(id) && id.equalsIgnoreCase(trackId)) {
                    checkUpdate = true;
                    youtubeObject.setFavorite(isFavo);
                    break;
                }
            }
        }

        if (checkUpdate) {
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

        // Set before cleanup, so any pending UI callback from search sees it and skips its work.
        destroyed = true;

        try {
            if (task != null) {
                // Cancels the task if one is set; any failure is printed and ignored.
                task.cancel(true);
                task = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the manager's selected playlist, as the playlist detail page also does when it is
        // destroyed.
        activity.mTotalMng.setObjectPlaylist(null);

        if (searchResults != null) {
            searchResults.clear();
            searchResults = null;
        }

        if (fetchedTracks != null) {
            fetchedTracks.clear();
            fetchedTracks = null;
        }
    }

    private void search(final String keyword) {
        // The keyboard is hidden first, even when the keyword is rejected.
        Utilsapp.hiddenVirtualKeyboard(activity, searchField);

        // An empty keyword and an offline device each show a toast and queue no work.
        if (StringUtils.isEmptyString(keyword)) {
            activity.showToast(R.string.info_empty);

        } else if (!Utilsapp.isOnline(activity)) {
            activity.showToast(R.string.info_lose_internet);

        } else {
            query = keyword;

            // The in-layout spinner is used only while no adapter exists, that is, on the first
            // search. Later searches keep the old rows visible behind a progress dialog.
            if (trackList.getAdapter() == null) {
                showLoading(true, true);

            } else {
                activity.showProgressDialog();
            }

            emptyText.setVisibility(View.GONE);

            ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
                public ArrayList<YoutubeObject> results;

                @Override
                public void onAction() {
                    // The keyword is URL-encoded and up to 50 results are requested; a null return
                    // is treated as a server error below.
                    results = YoutubeApiNetUtils.getListTrackObjectsByQuery(StringUtils.urlEncodeString(query),
                            "YOUR_YOUTUBE_API_KEY", 50, null);

                    // Favorite flags are set on the queue thread before the results are shown.
                    if (results != null && results.size() > 0) {
                        for (YoutubeObject youtubeObject : results) {
                            youtubeObject.setFavorite(activity.mTotalMng.isFavoriteTrack(youtubeObject.getId()));
                        }
                    }

                    if (fetchedTracks != null) {
                        fetchedTracks.clear();
                        fetchedTracks = null;
                    }

                    // fetchedTracks is replaced on the queue thread before the UI runnable runs.
                    fetchedTracks = results;

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!destroyed) {
                                showLoading(false, false);
                                activity.dimissProgressDialog();

                                // A null result shows an error toast; an empty list still goes to
                                // showResults, which shows the no-video text.
                                if (results == null) {
                                    activity.showToast(R.string.info_server_error);

                                } else {
                                    // A copy is shown because showResults empties the previous
                                    // display list when the next one arrives, such as the ad list
                                    // from showAds. Without the copy, that would also empty
                                    // fetchedTracks.
                                    showResults((ArrayList<YoutubeObject>) results.clone(), true);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    public void showLoading(boolean isLoading, boolean needContain) {
        // The bar is visible only when both flags are true; for example, (true, false) hides it.
        if (progressBar != null)
            progressBar.setVisibility(needContain && isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyData() {
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAds(final Context context) {
        if (activity != null) {
            // Ads are considered only when nothing is playing, that is, when the playing list is
            // null or empty.
            ArrayList<YoutubeObject> videos = activity.mVideoMng.getListPlayingTrackObjects();
            if (videos == null || videos.size() <= 0) {
                DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

                    @Override
                    public void run() {
                        // fetchedTracks is copied to a local variable because another search can
                        // replace it from another thread.
                        final ArrayList<YoutubeObject> tracks = fetchedTracks;
                        // Equal sizes mean the display has no ad items yet, so each result set
                        // receives ads at most once; a connection is also required.
                        if (searchResults != null && searchResults.size() > 0 && tracks != null
                                && tracks.size() == searchResults.size() && Utilsapp.isOnline(activity)) {
                            final ArrayList<YoutubeObject> results = (ArrayList<YoutubeObject>) tracks.clone();

                            // size is taken before any insert, so every ADS_FREQ entry is checked
                            // against the original count, while positions count earlier inserts.
                            // For example, with entries 3 and 7 and 8 results, ads land at indexes
                            // 3 and 7, and the 7 already counts the ad at 3.
                            final int size = results.size();
                            final int length = ADS_FREQ.length;

                            for (int i = 0; i < length; i++) {

                                if (size >= (ADS_FREQ[i] + 1)) {
                                    YoutubeObject adObject = new YoutubeObject();
                                    adObject.setNativeAds(true);

                                    try {
                                        results.add(ADS_FREQ[i], adObject);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Passes false so the rebuilt list does not trigger another ad
                                    // pass.
                                    showResults(results, false);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void hideAds() {
        if (activity != null) {
            // The check runs on a background executor, and the list is rebuilt on the UI thread.
            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

                @Override
                public void run() {
                    final ArrayList<YoutubeObject> tracks = fetchedTracks;
                    // A display list longer than fetchedTracks means ad items are present, so a
                    // plain copy of the tracks is shown instead.
                    if (searchResults != null && searchResults.size() > 0 && tracks != null
                            && searchResults.size() > tracks.size()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showResults((ArrayList<YoutubeObject>) tracks.clone(), false);
                            }
                        });
                    }
                }
            });
        }
    }
}
