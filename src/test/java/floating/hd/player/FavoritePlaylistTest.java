/*
 * Drives favorites and playlists through MainActivity as a user would: hearts, popup menus and
 * name dialogs. It checks both the screen and the state held by DataManagerTotal and VideoDataMng.
 * DataManagerTotal applies changes through the ListExcuteActionDB queue on another thread. Tests
 * therefore wait with AppHost.runUntil, or with settle when the main looper must not run. setUp
 * clears both singletons, starts the API server and deletes the saved data files before launching,
 * so each test starts with nothing saved. One test restarts the app to check that those files are
 * read back.
 */
package floating.hd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.youtubeplayer.youtubeapi.manager.VideoDataMng;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import floating.hd.player.constants.Constants;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.mngrData.DataManagerTotal;
import floating.hd.player.utils.IOUtils;
import floating.hd.player.utils.ListExcuteActionDB;
import floating.hd.player.youtubeservice.playerservices.ServiceFloatVideo;

/** Favorites and playlists, used from the app's start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FavoritePlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private MainActivity main;
    /**
     * The first home page's list; launch returns only once it shows more than two rows, since
     * tests use rows 0 and 2.
     */
    private ListView top;

    @Before
    public void setUp() throws Exception {
        // Drops the manager's state from an earlier test before the files are deleted and the app
        // is launched again.
        DataManagerTotal.getInstance().onDestroy();
        VideoDataMng.getInstance().onResetData();
        server = AppHost.startDevice();
        for (String name : new String[]{"favorite.dat", "tracks.dat", "playlists.dat"}) {
            new File(IOUtils.getDiskCacheDir(app, "cache"), name).delete();
        }
        launch();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Resumes image loading so that a paused state cannot carry over into the next test.
        ImageLoader.getInstance().resume();
        VideoDataMng.getInstance().onResetData();
    }

    @Test
    public void heartKeepsVideoOnFavoritesWhereItsHeartRemovesItAndATapPlaysThem() throws Exception {
        final YoutubeObject first = video(top, 0);
        final YoutubeObject second = video(top, 2);
        top.getChildAt(0).findViewById(R.id.img_favorite).performClick();
        // The heart is a text glyph; the row shows icon_heart once the favorite has been stored.
        AppHost.runUntil(() -> text(top.getChildAt(0), R.id.img_favorite).equals(main.getString(R.string.icon_heart)));
        top.getChildAt(2).findViewById(R.id.img_favorite).performClick();
        AppHost.runUntil(() -> DataManagerTotal.getInstance().isFavoriteTrack(second.getId()));

        // The favorites list shows the latest favorite first, so "second" comes before "first".
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        ShadowLooper.idleMainLooper();
        assertEquals("Favorites", main.getSupportActionBar().getTitle());
        final ListView favorites = pushed("TAG_FRAGMENT_FAVORITE");
        AppHost.runUntil(() -> favorites.getChildCount() == 2);
        assertEquals(second.getTitle(), text(favorites.getChildAt(0), R.id.tv_song));
        assertEquals(first.getTitle(), text(favorites.getChildAt(1), R.id.tv_song));

        // Tapping a favorites row queues the whole list in its displayed order and makes the
        // tapped video current. It then starts ServiceFloatVideo with the PLAY action.
        favorites.getChildAt(1).findViewById(R.id.layout_root).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("floating.hd.player.action.PLAY", started.getAction());
        assertEquals(ServiceFloatVideo.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(second.getId(), first.getId()), ids(VideoDataMng.getInstance().getListPlayingTrackObjects()));
        assertEquals(first.getId(), VideoDataMng.getInstance().getCurrentTrackObject().getId());

        // Removing the heart in favorites drops the row; back on home, the same video's heart
        // shows the outline again.
        favorites.getChildAt(0).findViewById(R.id.img_favorite).performClick();
        AppHost.runUntil(() -> favorites.getChildCount() == 1);
        assertEquals(first.getTitle(), text(favorites.getChildAt(0), R.id.tv_song));
        shadowOf(main).clickMenuItem(android.R.id.home);
        AppHost.runUntil(() -> top.getChildCount() > 2 && text(top.getChildAt(2), R.id.img_favorite).equals(main.getString(R.string.icon_heart_outline)));
    }

    @Test
    public void newPlaylistFromThePlaylistTab() throws Exception {
        ListView playlists = playlistTab();
        // Row 0 of the playlist tab holds the new-playlist and favorites buttons, so user
        // playlists start at index 1.
        View newButton = playlists.getChildAt(0).findViewById(R.id.btn_close);
        newButton.performClick();
        // A blank name is refused with info_playlistname_error, and no playlist is added.
        name("");
        assertEquals(main.getString(R.string.info_playlistname_error), ShadowToast.getTextOfLatestToast());

        newButton.performClick();
        name("Road trip");
        AppHost.runUntil(() -> playlists.getChildCount() == 2);
        assertEquals("Road trip", text(playlists.getChildAt(1), R.id.tv_playlist_name));
        assertEquals("0", text(playlists.getChildAt(1), R.id.tv_number_music));

        // A name already in use is refused with info_playlist_name_existed; the count stays at
        // one.
        newButton.performClick();
        name("Road trip");
        assertEquals(main.getString(R.string.info_playlist_name_existed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataManagerTotal.getInstance().getListObjectPlaylists().size());
    }

    @Test
    public void addToPlaylistFromAVideosMenu() throws Exception {
        YoutubeObject video = video(top, 0);
        // With no playlists yet, adding to a playlist first asks for a new name and then shows the
        // select dialog listing it.
        choose(top.getChildAt(0).findViewById(R.id.img_menu), R.id.action_add_playlist);
        assertEquals(main.getString(R.string.title_playlist_name), title(ShadowDialog.getLatestDialog()));
        final Dialog create = name("Road trip");
        // The select dialog replaces the name dialog asynchronously, so the wait is for a
        // different latest dialog.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != create);
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.title_select_playlist), title(select));
        assertEquals(1, select.getListView().getAdapter().getCount());
        assertEquals("Road trip", select.getListView().getAdapter().getItem(0));
        select.getListView().performItemClick(null, 0, 0);
        AppHost.runUntil(() -> main.getString(R.string.info_add_track_playlist).equals(ShadowToast.getTextOfLatestToast()));
        ObjectPlaylist road = DataManagerTotal.getInstance().getListObjectPlaylists().get(0);
        assertEquals(Arrays.asList(video.getId()), ids(road.getListTrackObjects()));

        // Adding the same video again gives info_song_already_playlist and leaves one track, and
        // the tab's count shows "1".
        choose(top.getChildAt(0).findViewById(R.id.img_menu), R.id.action_add_playlist);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppHost.runUntil(() -> main.getString(R.string.info_song_already_playlist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, road.getListTrackObjects().size());
        assertEquals("1", text(playlistTab().getChildAt(1), R.id.tv_number_music));
    }

    @Test
    public void playlistOpensPlaysRemovesRenamesAndDeletes() throws Exception {
        final YoutubeObject first = video(top, 0);
        final YoutubeObject second = video(top, 2);
        final ObjectPlaylist road = playlist("Road trip", first, second);
        final ListView playlists = playlistTab();

        // Opening a playlist pushes the TAG_FRAGMENT_DETAIL_PLAYLIST fragment and shows the
        // playlist's name as the bar title.
        playlists.getChildAt(1).findViewById(R.id.layout_root).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Road trip", main.getSupportActionBar().getTitle());
        final ListView videos = pushed("TAG_FRAGMENT_DETAIL_PLAYLIST");
        AppHost.runUntil(() -> videos.getChildCount() == 2);
        assertEquals(first.getTitle(), text(videos.getChildAt(0), R.id.tv_song));
        assertEquals(second.getTitle(), text(videos.getChildAt(1), R.id.tv_song));
        choose(videos.getChildAt(0).findViewById(R.id.img_menu), R.id.action_remove_from_playlist);
        AppHost.runUntil(() -> videos.getChildCount() == 1);
        assertEquals(second.getTitle(), text(videos.getChildAt(0), R.id.tv_song));
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Going back home refreshes the count shown for the playlist from 2 to 1.
        AppHost.runUntil(() -> text(playlists.getChildAt(1), R.id.tv_number_music).equals("1"));

        // Rename only renames: nothing is queued and no player is started.
        choose(playlists.getChildAt(1).findViewById(R.id.img_menu), R.id.action_rename_playlist);
        // The rename dialog opens with the current name filled in.
        assertEquals("Road trip", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_name)).getText().toString());
        name("Night drive");
        AppHost.runUntil(() -> text(playlists.getChildAt(1), R.id.tv_playlist_name).equals("Night drive"));
        assertNull(VideoDataMng.getInstance().getListPlayingTrackObjects());
        assertNull(shadowOf(app).getNextStartedService());

        // Play all queues the playlist's remaining videos, here only "second", makes the first of
        // them current and starts the player.
        choose(playlists.getChildAt(1).findViewById(R.id.img_menu), R.id.action_play_all);
        assertEquals("floating.hd.player.action.PLAY", shadowOf(app).getNextStartedService().getAction());
        assertEquals(Arrays.asList(second.getId()), ids(VideoDataMng.getInstance().getListPlayingTrackObjects()));
        assertEquals(second.getId(), VideoDataMng.getInstance().getCurrentTrackObject().getId());

        choose(playlists.getChildAt(1).findViewById(R.id.img_menu), R.id.action_delete_playlist);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks first: the playlist is still held until the dialog's positive button,
        // button1, is pressed.
        assertEquals(main.getString(R.string.info_delete_playlist), text(confirm.getWindow().getDecorView(), android.R.id.message));
        assertTrue(DataManagerTotal.getInstance().getListObjectPlaylists().contains(road));
        confirm.findViewById(android.R.id.button1).performClick();
        AppHost.runUntil(() -> playlists.getChildCount() == 1);
        assertTrue(DataManagerTotal.getInstance().getListObjectPlaylists().isEmpty());
    }

    @Test
    public void favoritesAndPlaylistsAreReadBackAfterARestart() throws Exception {
        final YoutubeObject first = video(top, 0);
        final YoutubeObject second = video(top, 2);
        // Each favorite is stored before the next is set, so their saved order is fixed.
        main.checkFavorite(first);
        AppHost.runUntil(() -> DataManagerTotal.getInstance().isFavoriteTrack(first.getId()));
        main.checkFavorite(second);
        AppHost.runUntil(() -> DataManagerTotal.getInstance().isFavoriteTrack(second.getId()));
        // A video that another playlist still holds stays in tracks.dat when one is deleted.
        ObjectPlaylist gone = playlist("Gone", first);
        playlist("Road trip", second, first);
        playlist("Empty");
        // Deleting "Gone" leaves "first" in use by "Road trip"; settle waits with the main looper
        // left idle.
        DataManagerTotal.getInstance().removePlaylistObject(main, gone, null);
        settle(() -> DataManagerTotal.getInstance().getListObjectPlaylists().size() == 2);

        // Back on home finishes MainActivity and leaves the manager's playlist list null, so the
        // next launch must read everything from the files.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertNull(DataManagerTotal.getInstance().getListObjectPlaylists());
        launch();

        assertEquals(Arrays.asList(second.getId(), first.getId()), ids(DataManagerTotal.getInstance().getListTracks(Constants.TYPE_FILTER_FAVORITE)));
        ListView playlists = playlistTab();
        // Three rows: the button row, "Road trip" and "Empty". The deleted playlist is gone, and
        // "Road trip" keeps both of its videos in order.
        assertEquals(3, playlists.getChildCount());
        assertEquals("Road trip", text(playlists.getChildAt(1), R.id.tv_playlist_name));
        assertEquals("2", text(playlists.getChildAt(1), R.id.tv_number_music));
        assertEquals("Empty", text(playlists.getChildAt(2), R.id.tv_playlist_name));
        assertEquals(Arrays.asList(second.getId(), first.getId()),
                ids(DataManagerTotal.getInstance().getListObjectPlaylists().get(0).getListTrackObjects()));

        // The button row's favorites button opens the favorites fragment with the favorites read
        // back from disk.
        playlists.getChildAt(0).findViewById(R.id.btn_favorite).performClick();
        ShadowLooper.idleMainLooper();
        final ListView favorites = pushed("TAG_FRAGMENT_FAVORITE");
        AppHost.runUntil(() -> favorites.getChildCount() == 2);
        assertEquals(second.getTitle(), text(favorites.getChildAt(0), R.id.tv_song));
        assertEquals(first.getTitle(), text(favorites.getChildAt(1), R.id.tv_song));
    }

    /** A heart tapped in the player while another home is still making its pages: its queued update does not fail. */
    @Test
    public void favoriteFromThePlayerWhileAHomeStarts() throws Exception {
        // Uncaught exceptions from any thread are collected here, because one thrown on the DB
        // worker thread would not fail the test on its own.
        final List<Throwable> failures = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            // Created but not started, so this second MainActivity is still building its pages
            // when the broadcast arrives.
            Robolectric.buildActivity(MainActivity.class).create();
            // Sent the way the player sends it: the ACTION_FAVORITE action in the "action" extra
            // and the video id in "value".
            app.sendBroadcast(new Intent(app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")
                    .putExtra("action", app.getPackageName() + ".action.ACTION_FAVORITE").putExtra("value", video(top, 0).getId()));
            ShadowLooper.idleMainLooper();
            // The receivers queue an update, which queues the notifications: wait for both rounds.
            final CountDownLatch done = new CountDownLatch(1);
            // The latch counts down only when a task queued from inside a queued task runs, so the
            // wait covers two rounds of the queue.
            ListExcuteActionDB.getInstance().queueAction(() -> ListExcuteActionDB.getInstance().queueAction(done::countDown));
            assertTrue(done.await(10, TimeUnit.SECONDS));
            Thread.sleep(200);
            assertEquals(new ArrayList<Throwable>(), failures);
        } finally {
            // Restores the earlier handler even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Closing a video's menu or a playlist's menu without a pick lets artwork load again. */
    @Test
    public void artworkLoadsAfterAMenuIsClosedUnused() throws Exception {
        playlist("Road trip", video(top, 0));
        // Top chart has put in its ad rows, which ends its own loads.
        AppHost.runUntil(() -> top.getAdapter().getCount() > main.mTotalMng.getListTopCharts().size());
        // Each menu is opened and then dismissed directly, as a close without a pick.
        choose(top.getChildAt(0).findViewById(R.id.img_menu), 0);
        shadowOf(app).getLatestPopupWindow().dismiss();
        choose(playlistTab().getChildAt(1).findViewById(R.id.img_menu), 0);
        shadowOf(app).getLatestPopupWindow().dismiss();

        // Clearing the memory cache makes the search results' artwork load anew instead of coming
        // from memory.
        ImageLoader.getInstance().clearMemoryCache();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        View search = main.getSupportFragmentManager().findFragmentById(R.id.fragment_home)
                .getChildFragmentManager().getFragments().get(1).getView();
        EditText field = (EditText) search.findViewById(R.id.ed_search);
        field.setText("cello");
        // The IME search action runs the search as the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView found = (ListView) search.findViewById(R.id.list_tracks);
        AppHost.runUntil(() -> found.getChildCount() > 0);
        final Drawable.ConstantState placeholder = main.getResources().getDrawable(R.drawable.ic_rect_music_default).getConstantState();
        // Passes only once the first result's cover is no longer the default image.
        AppHost.runUntil(() -> ((ImageView) found.getChildAt(0).findViewById(R.id.img_songs)).getDrawable().getConstantState() != placeholder);
    }

    /**
     * Sets main and top for the tests and for a relaunch after a restart.
     */
    private void launch() throws Exception {
        main = AppHost.launchToMain();
        top = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_home)
                .getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_tracks);
        AppHost.runUntil(() -> top.getChildCount() > 2);
    }

    /** A playlist made through DataManagerTotal, as the dialogs make it, with these videos. */
    private ObjectPlaylist playlist(String name, YoutubeObject... videos) throws Exception {
        // System.nanoTime gives each playlist made here a distinct id.
        final ObjectPlaylist playlist = new ObjectPlaylist(System.nanoTime(), name);
        DataManagerTotal.getInstance().addPlaylistObject(main, playlist, null);
        for (YoutubeObject video : videos) {
            DataManagerTotal.getInstance().addTrackToPlaylist(main, video, playlist, null, null);
        }
        // Waits until all the videos are in the playlist and the playlist is listed by the
        // manager.
        settle(() -> playlist.getListTrackObjects().size() == videos.length
                && DataManagerTotal.getInstance().getListObjectPlaylists().contains(playlist));
        return playlist;
    }

    /**
     * Waits for the DB queue without running the main looper, so that no list is laid out while
     * the queue changes the playlists under it, then refreshes the playlist pages.
     */
    private void settle(Callable<Boolean> done) throws Exception {
        // Fails after 20 s; between checks it only sleeps and never runs the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The pages are refreshed only after the queue has settled, so they read finished data.
        main.updatePlaylistHome();
    }

    private ListView playlistTab() {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        assertEquals("Playlist", main.getSupportActionBar().getTitle());
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_home)
                .getChildFragmentManager().getFragments().get(3).getView().findViewById(R.id.list_playlist);
    }

    /**
     * Finds a fragment pushed by tag and returns its list_tracks list.
     */
    private ListView pushed(String tag) {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_tracks);
    }

    /** Opens the popup menu of this anchor and picks the item, as a finger would. */
    private void choose(View anchor, int itemId) throws Exception {
        // The popup shown before the click is recorded, so the wait can tell the new one apart.
        final PopupWindow before = shadowOf(app).getLatestPopupWindow();
        anchor.performClick();
        AppHost.runUntil(() -> shadowOf(app).getLatestPopupWindow() != before);
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Every item with a matching id is clicked; when none matches, nothing is clicked.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Types the name into the playlist name dialog on show and presses its positive button. */
    private Dialog name(String name) {
        // Idles first so that a dialog opened by the click before this call is on show.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is returned so that a caller can wait for the next one to replace it.
        return dialog;
    }

    private static String title(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), R.id.alertTitle);
    }

    private static YoutubeObject video(ListView list, int position) {
        // The adapter's items are the YoutubeObjects the rows display.
        return (YoutubeObject) list.getAdapter().getItem(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> ids(ArrayList<YoutubeObject> videos) {
        List<String> ids = new ArrayList<>();
        for (YoutubeObject video : videos) {
            ids.add(video.getId());
        }
        return ids;
    }
}
