/*
 * Shows the tracks of the playlist currently selected in the activity's manager, or an empty-state
 * text when it has none. findView reads that playlist and queues a background action that sets
 * each track's favorite flag from the manager. It then builds the adapter on the UI thread through
 * showTracks. Rows let the user play a track within the whole list, toggle its favorite or open
 * the activity's popup menu with this playlist. notifyUpdateFavorite and notifyData keep flags and
 * rows in step afterwards, and onDestroy clears the manager's selection.
 */
package floating.hd.player.actfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.MainActivity;
import floating.hd.player.R;
import floating.hd.player.adapters.adapterDBTrack;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.utils.ListExcuteActionDB;
import floating.hd.player.utils.StringUtils;

import java.util.ArrayList;

public class PlaylistDetailFrag extends FragmentDBIDB implements Constants {

    public static final String TAG = PlaylistDetailFrag.class.getSimpleName();
    private MainActivity activity;
    private ListView trackList;
    private TextView emptyText;
    /**
     * Null until showTracks runs; it is the same list handed to the adapter, so flag changes on
     * its items appear after notifyDataSetChanged.
     */
    private ArrayList<YoutubeObject> tracks; // need check null
    private ObjectPlaylist playlist;
    private adapterDBTrack trackAdapter;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_list_video_offline, container, false);
    }

    @Override
    public void findView() {
        activity = (MainActivity) getActivity();

        trackList = (ListView) mRootView.findViewById(R.id.list_tracks);
        // Image loading pauses while the list scrolls and while it flings, so artwork is fetched
        // only once scrolling settles.
        final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        trackList.setOnScrollListener(listener);

        emptyText = (TextView) mRootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(activity.mTypefaceNormal);

        // With no selected playlist nothing is queued, and the list keeps no adapter.
        playlist = activity.mTotalMng.getObjectPlaylist();
        if (playlist != null) {
            final ArrayList<YoutubeObject> trackObjects = playlist.getListTrackObjects();
            // The favorite lookups run on the DB action queue, off the UI thread; the views are
            // touched only inside the runOnUiThread block.
            ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {

                @Override
                public void onAction() {
                    for (YoutubeObject youtubeObject : trackObjects) {
                        youtubeObject.setFavorite(activity.mTotalMng.isFavoriteTrack(youtubeObject.getId()));
                    }

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showTracks(trackObjects);
                        }
                    });
                }
            });
        }
    }

    private void showTracks(ArrayList<YoutubeObject> trackObjects) {
        tracks = trackObjects;

        // A null list and an empty one both take the else branch, which detaches any adapter and
        // shows the empty text.
        if (tracks != null && tracks.size() > 0) {
            emptyText.setVisibility(View.GONE);

            trackAdapter = new adapterDBTrack(activity, tracks, activity.mTypefaceBold,
                    activity.mTypefaceLight, activity.mTrackOptions);
            trackList.setAdapter(trackAdapter);

            trackAdapter.setOnYoutubeTrackListener(new adapterDBTrack.OnYoutubeTrackListener() {

                @Override
                public void onListenTrack(YoutubeObject mTrackObject) {
                    // The whole trackObjects list goes to playback, so playing continues through
                    // the playlist from the tapped track.
                    activity.startPlayingList(mTrackObject, trackObjects);
                }

                @Override
                public void onFavoriteTrack(YoutubeObject mTrackObject) {
                    activity.checkFavorite(mTrackObject);
                }

                @Override
                public void onShowMenu(View mView, YoutubeObject mTrackObject) {
                    activity.showPopupMenu(mView, mTrackObject, playlist, false);
                }
            });

        } else {
            trackList.setAdapter(null);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyData() {
        if (trackList != null) {
            if (trackAdapter != null) {
                trackAdapter.notifyDataSetChanged();

            } else if (playlist != null) {
                // With no adapter yet, for example after an empty list, the list is rebuilt from
                // the playlist this page shows, which the manager's selection may no longer hold.
                showTracks(playlist.getListTrackObjects());
            }
        }
    }

    public void notifyUpdateFavorite(String trackId, boolean isFavo) {
        boolean checkUpdate = false;
        // Ids are compared ignoring case, and items with empty ids are skipped. For example,
        // trackId "abc" updates an item whose id is "ABC". Only the first match is changed, and
        // with no match nothing is refreshed.
        if (tracks != null && tracks.size() > 0) {
            for (YoutubeObject youtubeObject : tracks) {
                String id = youtubeObject.getId();
                if (!StringUtils.isEmptyString(id) && id.equalsIgnoreCase(trackId)) {
                    checkUpdate = true;
                    youtubeObject.setFavorite(isFavo);
                    break;
                }
            }
        }

        if (checkUpdate) {
            // The refresh is posted to the UI thread because the caller may be on any thread and
            // notifyData touches the adapter.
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
        // The manager's selected playlist is cleared when this page is destroyed, so a later
        // detail page reads whatever is selected at that time.
        activity.mTotalMng.setObjectPlaylist(null);
    }
}
