/*
 * Lists the saved playlists below a header row that holds two buttons and artwork taken from the
 * first favorite track. findView attaches the header, then loadPlaylists shows the manager's
 * cached playlists. When none are cached, it queues a background read of saved tracks and
 * playlists and shows the result on the UI thread. Each row opens either the detail page or a
 * popup menu whose play, rename and delete actions go through the activity and its manager.
 * notifyData refreshes the adapter and the header artwork after dialogs finish, and resumes image
 * loading that showPopupMenu paused.
 */
package floating.hd.player.actfragments;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.youtubeplayer.youtubeapi.executor.DBExecutorSupplier;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.MainActivity;
import floating.hd.player.R;
import floating.hd.player.adapters.adapterDBPlaylist;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.utils.ListExcuteActionDB;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.Utilsapp;

import java.util.ArrayList;

public class PlaylistFrag extends FragmentDBIDB implements View.OnClickListener, Constants {

    public static final String TAG = PlaylistFrag.class.getSimpleName();
    private MainActivity activity;
    private ListView playlistList;
    /**
     * Null until showPlaylists receives a non-null list; it stays null when there is no SD card.
     */
    private ArrayList<ObjectPlaylist> playlists; // need check null
    private adapterDBPlaylist playlistAdapter;

    /**
     * Set only if setupHeader gets this far without an exception, which is why updateHeaderArtwork
     * checks it for null.
     */
    private ImageView favoriteImage;
    private View headerView;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_playlist_home, container, false);
    }

    @Override
    public void findView() {
        activity = (MainActivity) getActivity();

        playlistList = (ListView) mRootView.findViewById(R.id.list_playlist);
        final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        playlistList.setOnScrollListener(listener);

        // The header is attached before loadPlaylists sets any adapter, so it always sits above
        // the playlist rows.
        setupHeader();

        loadPlaylists();
    }

    private void setupHeader() {
        // Any failure while building the header is printed and ignored; the playlists still load,
        // possibly without a header.
        try {
            // Inflated with no parent because the ListView takes it over through addHeaderView.
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_playlist_header, null);

            final TextView tv_add_new = (TextView) headerView.findViewById(R.id.tv_add_new_playlist);
            tv_add_new.setTypeface(activity.mTypefaceBold);

            final TextView tv_favorite = (TextView) headerView.findViewById(R.id.tv_favorite);
            tv_favorite.setTypeface(activity.mTypefaceBold);

            favoriteImage = (ImageView) headerView.findViewById(R.id.img_favorite);

            final View closeImage = headerView.findViewById(R.id.btn_close);
            closeImage.setOnClickListener(this);

            final View favoriteBtn = headerView.findViewById(R.id.btn_favorite);
            favoriteBtn.setOnClickListener(this);

            playlistList.addHeaderView(headerView);

            updateHeaderArtwork();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHeaderArtwork() {
        if (favoriteImage != null) {
            // check records whether a favorite was found; the default icon is set only while it
            // stays false.
            boolean check = false;
            try {
                ArrayList<YoutubeObject> favs = activity.mTotalMng.getListTracks(TYPE_FILTER_FAVORITE);
                if (favs != null && favs.size() > 0) {
                    // Only the first favorite supplies artwork. If its URL is empty, check still
                    // becomes true, so the image keeps its current content instead of the default
                    // icon.
                    YoutubeObject objectSong = favs.get(0);

                    LogDB.d(TAG, "==========>artwork=" + objectSong.getArtworkUrl());

                    String url = objectSong.getArtworkUrl();
                    if (!StringUtils.isEmptyString(url))
                        ImageLoader.getInstance().displayImage(url, favoriteImage, activity.mImgFavTrackOptions);

                    check = true;
                }

            } catch (final Exception e1) {
                e1.printStackTrace();
            }

            // Reached with check false when the favorites list is null or empty, or when an
            // exception was thrown before check was set.
            if (!check) favoriteImage.setImageResource(R.drawable.icon_header_favorite);
        }
    }

    private void loadPlaylists() {
        // Without an SD card nothing is loaded, and the list shows only its header.
        if (Utilsapp.hasSDcard()) {
            // A non-null cached list is shown at once with no DB work; only a null list triggers
            // reading from storage.
            final ArrayList<ObjectPlaylist> list = activity.mTotalMng.getListObjectPlaylists();
            if (list != null) {
                showPlaylists(list);

            } else {
                ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {

                    // Carries the list from the DB queue thread to the UI runnable below.
                    ArrayList<ObjectPlaylist> list;

                    @Override
                    public void onAction() {
                        // Saved tracks are read first and then the playlists, both on the DB
                        // action queue; the list is taken from the manager only after both reads.
                        activity.mTotalMng.readCached(activity, TYPE_FILTER_SAVED);
                        activity.mTotalMng.readPlaylistCached(activity);
                        list = activity.mTotalMng.getListObjectPlaylists();

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showPlaylists(list);
                            }
                        });
                    }
                });
            }
        }
    }

    private void showPlaylists(ArrayList<ObjectPlaylist> list) {
        playlists = list;

        LogDB.d(TAG, "=========>mListPlaylist=" + (playlists != null ? playlists.size() : "null"));

        // A null list sets no adapter, so notifyData then only refreshes the header artwork.
        if (playlists != null) {
            // A new adapter replaces any earlier one each time a list is shown.
            playlistAdapter = new adapterDBPlaylist(activity, playlists, activity.mTypefaceNormal,
                    activity.mTypefaceLight, activity.mTrackOptions);
            playlistList.setAdapter(playlistAdapter);

            playlistAdapter.seOnPlaylistListener(new adapterDBPlaylist.OnPlaylistListener() {

                @Override
                public void onViewDetail(ObjectPlaylist mObjectPlaylist) {
                    activity.goToTopPlaylistDetail(mObjectPlaylist, "TAG_FRAGMENT_DETAIL_PLAYLIST");
                }

                @Override
                public void onShowDialog(View v, ObjectPlaylist mObjectPlaylist) {
                    showPopupMenu(v, mObjectPlaylist);
                }
            });
        }
    }

    private void confirmDeletePlaylist(final ObjectPlaylist playlist) {
        // The confirm dialog is posted to the main-thread executor, so this method can be called
        // from the popup listener or from any thread.
        DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {

            @Override
            public void run() {
                activity.showFullDialog(R.string.title_confirm, R.string.info_delete_playlist,
                        R.string.title_ok, R.string.title_cancel, new CallbackIDB() {

                    @Override
                    public void onAction() {
                        // Removal happens only after confirmation. The refresh that follows is
                        // posted back to the main-thread executor because notifyData touches the
                        // adapter and the header views.
                        activity.mTotalMng.removePlaylistObject(activity, playlist, new CallbackIDB() {

                            @Override
                            public void onAction() {
                                DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        notifyData();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // btn_close opens the activity's playlist dialog with false and no playlist; when
                // it reports back, the refresh is posted to the UI thread.
                activity.createDialogPlaylist(false, null, new CallbackIDB() {

                    @Override
                    public void onAction() {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                notifyData();
                            }
                        });
                    }
                });
                break;
            case R.id.btn_favorite:
                activity.goToFavorite();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void notifyData() {
        // Resumes image loading here as well as on menu dismiss, because showPopupMenu pauses it
        // and the rename and delete actions end in notifyData.
        ImageLoader.getInstance().resume();
        // The adapter is null when no playlist list has been shown yet; in that case only the
        // artwork is refreshed.
        if (playlistAdapter != null && playlistList != null) {
            playlistAdapter.notifyDataSetChanged();
        }

        updateHeaderArtwork();
    }

    public void showPopupMenu(final View v, final ObjectPlaylist mObjectPlaylist) {
        // Image loading stays paused while the menu is open; it resumes when the menu closes.
        ImageLoader.getInstance().pause();
        // The popup is built and shown on the main-thread executor, anchored to the tapped view
        // and using the activity's context wrapper.
        DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {

            @Override
            public void run() {
                PopupMenu popup = new PopupMenu(activity.mContextWrapper, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_drop_playlist, popup.getMenu());

                // registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_play_all:
                                onPlayPlaylist(mObjectPlaylist);
                                break;
                            case R.id.action_rename_playlist:

                                // Opens the playlist dialog with true and this playlist, then
                                // refreshes on the UI thread (the callback runs on the DB queue).
                                activity.createDialogPlaylist(true, mObjectPlaylist, new CallbackIDB() {

                                    @Override
                                    public void onAction() {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                notifyData();
                                            }
                                        });
                                    }
                                });

                                break;
                            case R.id.action_delete_playlist:
                                confirmDeletePlaylist(mObjectPlaylist);
                                break;
                            default:
                                break;
                        }
                        // Every item, including unknown ids, is reported as handled.
                        return true;
                    }
                });

                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

                    @Override
                    public void onDismiss(PopupMenu menu) {
                        // Runs whether an item was picked or the menu was cancelled, so the pause
                        // from showPopupMenu always ends.
                        ImageLoader.getInstance().resume();
                    }
                });
                popup.show();
            }
        });
    }

    public void onPlayPlaylist(ObjectPlaylist mObjectPlaylist) {
        // A null playlist does nothing. Exceptions while reading or starting playback are printed
        // and ignored.
        if (mObjectPlaylist != null) {
            try {
                ArrayList<YoutubeObject> trackObjects = mObjectPlaylist.getListTrackObjects();
                if (trackObjects != null && trackObjects.size() != 0) {
                    // Playback starts at the first track and continues through the whole playlist;
                    // a null or empty track list shows a toast instead.
                    activity.startPlayingList(trackObjects.get(0), trackObjects);

                } else {
                    activity.showToast(R.string.info_add_track_playlist);
                }

            } catch (final Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
