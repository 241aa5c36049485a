/*
 * Exercises the floating player service end to end under Robolectric, on an 800dp-tall portrait
 * screen so a drag can reach the bottom close strip. Setup launches the app, taps a Top chart row,
 * builds ServiceFloatVideo from the intent that tap started, and finds the player window and the
 * JavaScript bridge of its WebView. Tests then play the page's part by calling the bridge from
 * another thread, while deliver hands every later start-service intent, such as those from
 * notification buttons, back to that one service instance. Commands to the page are read as the
 * WebView's last loaded javascript URL, windows from the WindowManager shadow, and the
 * notification by inflating its RemoteViews.
 */
package floating.hd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.youtubeplayer.youtubeapi.manager.VideoDataMng;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.view.DBYoutubeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import floating.hd.player.mngrData.DataManagerTotal;
import floating.hd.player.youtubeservice.playerservices.ServiceFloatVideo;
import floating.hd.player.youtubeservice.view.WindowPlayerView;

/**
 * The floating player, run as a user would: from the home's Top chart to the service that the tap
 * starts, its window, its page (played by calling the bridge as the IFrame player would) and its
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayerTest {

    /** The Top chart row that the user taps: Epic Orchestra, whose related videos include one off the chart. */
    private static final int PLAYED = 4;

    /**
     * The application context, used for strings, settings, broadcasts and the started-intent queue
     * that the service reads from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private MainActivity main;
    /**
     * The single service instance; deliver sends every new start command to it instead of creating
     * another.
     */
    private ServiceFloatVideo service;
    /**
     * The floating window found among the WindowManager's views; findPlayer replaces it after the
     * player is reopened.
     */
    private WindowPlayerView player;
    private DBYoutubeView youtube;
    /**
     * The object the page calls back into; the tests invoke its methods as the IFrame player
     * would.
     */
    private DBYoutubeView.YoutubeBridge page;
    /**
     * The Top chart as MainActivity holds it, whose order gives the queue order and the videos
     * that load() names.
     */
    private ArrayList<YoutubeObject> chart;
    private ListView home;

    /** Launches the app, taps a Top chart row and starts the service that the tap asked for. */
    @Before
    public void playFromTopChart() throws Exception {
        // Both singletons are cleared first because the queue and favorites they hold survive from
        // earlier tests.
        VideoDataMng.getInstance().onResetData();
        DataManagerTotal.getInstance().onDestroy();
        server = AppHost.startDevice();
        main = AppHost.launchToMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // The pager's current page at launch is the Top chart, whose track list is read here.
        home = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_home)
                .getChildFragmentManager().getFragments().get(pager.getCurrentItem()).getView().findViewById(R.id.list_tracks);
        AppHost.runUntil(() -> home.getChildCount() > 0);
        chart = main.mTotalMng.getListTopCharts();
        tapTopChart();
        // The tap only asks for the service; building it from that intent with start id 1 is how
        // it actually runs here.
        service = Robolectric.buildService(ServiceFloatVideo.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        findPlayer();
    }

    /**
     * Rows are matched by title since the visible rows need not line up with chart indices; a
     * click on layout_root starts playing.
     */
    private void tapTopChart() {
        for (int i = 0; i < home.getChildCount(); i++) {
            if (AppHost.texts(home.getChildAt(i)).contains(chart.get(PLAYED).getTitle())) {
                home.getChildAt(i).findViewById(R.id.layout_root).performClick();
            }
        }
    }

    private void findPlayer() {
        // Idling first lets the service add its window before the views are listed.
        ShadowLooper.idleMainLooper();
        for (View view : windows()) {
            if (view instanceof WindowPlayerView) {
                player = (WindowPlayerView) view;
            }
        }
        youtube = (DBYoutubeView) player.findViewById(R.id.youtube_view);
        // The bridge is the object the service registered on the WebView under BRIDGE_NAME.
        page = (DBYoutubeView.YoutubeBridge) shadowOf(youtube).getJavascriptInterface(DBYoutubeView.BRIDGE_NAME);
    }

    @After
    public void tearDown() {
        // Resetting VideoDataMng clears the queue left by the test.
        server.stop(0);
        VideoDataMng.getInstance().onResetData();
        DataManagerTotal.getInstance().onDestroy();
    }

    /** A tap on a video: the window, the load sent to the page, the notification; playing turns play to pause. */
    @Test
    public void tapOnVideoPlaysItInFloatingWindowWithNotification() throws Exception {
        assertTrue(windows().contains(player));
        // The page is loaded as data under PAGE_BASE_URL; no video is requested until the page
        // reports ready.
        assertEquals(DBYoutubeView.PAGE_BASE_URL, shadowOf(youtube).getLastLoadDataWithBaseURL().baseUrl);
        report(page::onReady);
        // The ready call makes the service send loadVideoById for the tapped video, starting at 0
        // seconds.
        assertEquals(load(PLAYED), sent());
        assertEquals(chart.get(PLAYED).getTitle(), text(notification(), R.id.tv_song));
        // Until the page reports playing, the notification offers the play icon.
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(notification(), R.id.btn_play));
        // The notification starts with the default artwork and swaps it once the thumbnail loads.
        AppHost.runUntil(() -> icon(notification(), R.id.img_play) != R.drawable.ic_rect_music_default);
        // Epic Orchestra's colour in the stand-in's catalogue, as its thumbnail shows it.
        assertEquals(0xFFB71C1C, ((BitmapDrawable) ((ImageView) notification().findViewById(R.id.img_play)).getDrawable()).getBitmap().getPixel(0, 0));

        tapWindow();
        // State 1 is the IFrame player's playing state; both the window and the notification
        // switch to pause.
        report(() -> page.onStateChange(1));
        assertEquals(app.getString(R.string.icon_pause_outline), text(player, R.id.btn_play));
        assertEquals(R.drawable.ic_pause_white_36dp, icon(notification(), R.id.btn_play));
    }

    /** Play/pause, next, previous from the controls and the notification, seek, end of video with repeat and shuffle, headset hook. */
    @Test
    public void controlsNotificationAndHeadsetDriveThePlayer() throws Exception {
        // startPlaying leaves the full window open and the first video playing.
        startPlaying();
        tap(R.id.btn_play);
        // The window's play button while playing sends pauseVideo; state 2 is the IFrame paused
        // state.
        assertEquals("javascript:pauseVideo()", sent());
        report(() -> page.onStateChange(2));
        assertEquals(app.getString(R.string.icon_play_outline), text(player, R.id.btn_play));
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(notification(), R.id.btn_play));
        tapNotification(R.id.btn_play);
        assertEquals("javascript:playVideo()", sent());
        report(() -> page.onStateChange(1));

        // Next and previous from either the window or the notification step one place in the chart
        // order, loading PLAYED+1 then PLAYED.
        tap(R.id.btn_next);
        assertEquals(load(PLAYED + 1), sent());
        tapNotification(R.id.btn_previous);
        assertEquals(load(PLAYED), sent());
        tapNotification(R.id.btn_next);
        assertEquals(load(PLAYED + 1), sent());
        tap(R.id.btn_previous);
        assertEquals(load(PLAYED), sent());

        report(() -> page.onStateChange(1));
        // onTime gives the current and total seconds: 30 of 240 shows as 00:30 after a second of
        // looper time.
        report(() -> page.onTime(30, 240));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:30", text(player, R.id.tv_current_time));
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar1);
        // The touch lands a quarter of the way across the track, inside the bar's paddings.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.25f;
        touch(seekBar, MotionEvent.ACTION_DOWN, x, 5);
        // While the finger is down the time label still follows the page, showing 02:00, but the
        // bar keeps the finger's 25 out of 100.
        report(() -> page.onTime(120, 240));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02:00 25", text(player, R.id.tv_current_time) + " " + seekBar.getProgress());
        touch(seekBar, MotionEvent.ACTION_UP, x, 5);
        // Releasing seeks to the bar's share of the total: 25 percent of 240 seconds is 60.
        assertEquals("javascript:seekTo(60)", sent());

        // State 0 is the ended state: with no mode set the next video in the chart is loaded.
        report(() -> page.onStateChange(0));
        assertEquals(load(PLAYED + 1), sent());
        tap(R.id.btn_repeat);
        // With repeat on, the end reloads the same video, so the command is unchanged.
        report(() -> page.onStateChange(0));
        assertEquals(load(PLAYED + 1), sent());
        // A second tap on repeat changes its mode before shuffle is turned on for the next end.
        tap(R.id.btn_repeat);
        tap(R.id.btn_shuffle);
        report(() -> page.onStateChange(0));
        YoutubeObject shuffled = VideoDataMng.getInstance().getCurrentTrackObject();
        // The shuffled choice is checked against the plain next video, then its own chart index
        // must be the one loaded.
        assertNotEquals(chart.get(PLAYED + 1).getId(), shuffled.getId());
        assertEquals(load(chart.indexOf(shuffled)), sent());

        Intent headset = new Intent(Intent.ACTION_MEDIA_BUTTON);
        headset.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // A headset hook press broadcast as a media button closes the player window.
        app.sendBroadcast(headset);
        deliver();
        assertFalse(windows().contains(player));
    }

    /** The full window: the queue page and its header, the recommendation page, the popup menus. */
    @Test
    public void fullWindowShowsQueueAndRecommendation() throws Exception {
        startPlaying();
        // After tapWindow the window is full height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params().height);
        TabLayout tabs = (TabLayout) player.findViewById(R.id.tab_layout);
        assertEquals("Current queue", tabs.getTabAt(0).getText());
        assertEquals("Recommendation", tabs.getTabAt(1).getText());
        ViewPager pager = (ViewPager) player.findViewById(R.id.view_pager);
        final ListView queue = (ListView) pager.getChildAt(0).findViewById(R.id.list_songs);
        AppHost.runUntil(() -> queue.getChildCount() > PLAYED + 1);
        // Row 0 is the queue header, so the playing video at PLAYED sits at child PLAYED+1 and
        // carries the row_select_play colour; the row above has no colour.
        assertEquals(app.getResources().getColor(R.color.row_select_play), background(queue.getChildAt(PLAYED + 1)));
        assertEquals(0, background(queue.getChildAt(PLAYED)));
        View header = queue.getChildAt(0);
        assertEquals(chart.get(PLAYED).getTitle() + " / 2,675,432 views", text(header, R.id.tv_song) + " / " + text(header, R.id.tv_viewcount));
        assertEquals("", text(header, R.id.tv_description));
        // A tap on the header's top area expands the description, which starts empty.
        header.findViewById(R.id.layout_top).performClick();
        assertEquals(chart.get(PLAYED).getDescription(), text(header, R.id.tv_description));
        // The heart toggles the favorite in DataManagerTotal; each change is waited for because
        // the icon updates asynchronously.
        header.findViewById(R.id.img_favorite).performClick();
        AppHost.runUntil(() -> app.getString(R.string.icon_heart).equals(text(header, R.id.img_favorite)));
        assertTrue(DataManagerTotal.getInstance().isFavoriteTrack(chart.get(PLAYED).getId()));
        header.findViewById(R.id.img_favorite).performClick();
        AppHost.runUntil(() -> app.getString(R.string.icon_heart_outline).equals(text(header, R.id.img_favorite)));
        assertFalse(DataManagerTotal.getInstance().isFavoriteTrack(chart.get(PLAYED).getId()));
        header.findViewById(R.id.img_share).performClick();
        // The share button starts a chooser whose inner intent carries the title, a newline and
        // the video's YouTube watch address.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(chart.get(PLAYED).getTitle() + "\nhttps://www.youtube.com/watch?v=" + chart.get(PLAYED).getId()));
        // Opening the share chooser has minimized the window, so the next tap reopens it.
        assertTrue(player.isMinimizePlayer());

        tapWindow();
        tabs.getTabAt(1).select();
        final ListView related = (ListView) pager.getChildAt(1).findViewById(R.id.list_songs);
        AppHost.runUntil(() -> related.getChildCount() > 0);
        assertEquals("Morning Piano Sketches", text(related.getChildAt(0), R.id.tv_song));
        // Row 1 of the related list is the video off the chart; each menu item is checked against
        // the queue or favorites it changes.
        choose(related, 1, "Add to queue");
        AppHost.runUntil(() -> VideoDataMng.getInstance().getTrackObject("celloRiv006") != null);
        choose(related, 1, "Play next");
        AppHost.runUntil(() -> VideoDataMng.getInstance().isNextSong("celloRiv006"));
        choose(related, 1, "Add to favorites");
        AppHost.runUntil(() -> DataManagerTotal.getInstance().isFavoriteTrack("celloRiv006"));
        choose(related, 1, "Remove from favorites");
        AppHost.runUntil(() -> !DataManagerTotal.getInstance().isFavoriteTrack("celloRiv006"));
        // With no playlists yet, Add to playlist first asks for a name; confirming it opens a
        // second dialog listing the playlists.
        choose(related, 1, "Add to playlist");
        final AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.ed_name)).setText("Calm");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The create dialog is replaced by the playlist list, which is waited for before reading
        // it.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != create);
        ListView playlists = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Calm", AppHost.texts(playlists.getChildAt(0)).replace("|", ""));
        // Choosing Calm adds the related video to it and confirms with a toast.
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        AppHost.runUntil(() -> "Added to the playlist".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DataManagerTotal.getInstance().getListObjectPlaylists().get(0).isSongAlreadyExited("celloRiv006"));
        choose(related, 1, "Share");
        share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cello by the River\n"));
        tapWindow();
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        // The image cache is emptied so the related rows after the removal have to load their
        // artwork again.
        ImageLoader.getInstance().clearMemoryCache();
        // Removing the playing video loads the one queued next, here the related video put there
        // by Play next.
        choose(queue, PLAYED + 1, "Remove from queue");
        AppHost.runUntil(() -> "javascript:loadVideoById('celloRiv006',0)".equals(sent()));
        assertNull(VideoDataMng.getInstance().getTrackObject(chart.get(PLAYED).getId()));
        tabs.getTabAt(1).select();
        AppHost.runUntil(() -> related.getChildCount() > 0);
        // The closed menu lets the new related list's artwork load.
        final Drawable.ConstantState placeholder = app.getResources().getDrawable(R.drawable.ic_rect_music_default).getConstantState();
        // The wait ends when the first related row's image differs from the placeholder drawable.
        AppHost.runUntil(() -> ((ImageView) related.getChildAt(0).findViewById(R.id.img_songs)).getDrawable().getConstantState() != placeholder);
        // Tapping a related video plays it, after which the queue holds two videos and the pager
        // is back on the queue page.
        related.getChildAt(0).findViewById(R.id.layout_root).performClick();
        deliver();
        assertEquals(2, VideoDataMng.getInstance().getListPlayingTrackObjects().size());
        assertEquals("Morning Piano Sketches", VideoDataMng.getInstance().getCurrentTrackObject().getTitle());
        assertEquals("javascript:loadVideoById('pianoMorn02',0)", sent());
        assertEquals(0, pager.getCurrentItem());
    }

    /** Back, full screen, and the two ways to close: the drop on the close strip and the close button. */
    @Test
    public void backFullScreenAndCloseStopThePlayer() throws Exception {
        startPlaying();
        tap(R.id.btn_full_screen);
        // Full screen asks for landscape through the window's layout params; the rotation itself
        // is simulated below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, params().screenOrientation);
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(app.getString(R.string.icon_full_screen_exit), text(player, R.id.btn_full_screen));
        // Back in full screen only leaves it, asking for portrait again.
        back();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, params().screenOrientation);
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(app.getString(R.string.icon_full_screen), text(player, R.id.btn_full_screen));
        // A second back minimizes: float height, no tabs, and the container fills the window.
        back();
        assertTrue(player.isMinimizePlayer());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.height_player_float), params().height);
        assertEquals(View.GONE, player.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(player.getHeight(), player.findViewById(R.id.layout_container).getHeight());

        // Dragging the minimized window to near the bottom of the 800dp screen brings up the close
        // strip.
        touch(player.getImgTouchTotal(), MotionEvent.ACTION_DOWN, 50, 100);
        touch(player.getImgTouchTotal(), MotionEvent.ACTION_MOVE, 50, 790);
        // The strip is the window added just before the player.
        View strip = windows().get(windows().indexOf(player) - 1);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Dropping on the strip removes both windows, stops the foreground and removes the
        // notification.
        touch(player.getImgTouchTotal(), MotionEvent.ACTION_UP, 50, 790);
        deliver();
        assertFalse(windows().contains(player) || windows().contains(strip));
        assertTrue(shadowOf(service).isForegroundStopped() && shadowOf(service).getNotificationShouldRemoved());

        // A new tap starts the service again; deliver hands that command to the same instance,
        // which opens a new window.
        tapTopChart();
        deliver();
        findPlayer();
        report(page::onReady);
        assertEquals(load(PLAYED), sent());
        // Playing again puts the service back in the foreground.
        assertFalse(shadowOf(service).isForegroundStopped());
        tapWindow();
        // The recommendation page gets an adapter once its videos arrive, so the close below has
        // something to let go of.
        ListView related = (ListView) ((ViewPager) player.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.list_songs);
        AppHost.runUntil(() -> related.getAdapter() != null);
        tap(R.id.btn_close);
        assertFalse(windows().contains(player));
        assertTrue(shadowOf(service).isForegroundStopped());
        // The recommendation page was closed with the window: it let go of its videos.
        assertEquals(0, related.getAdapter().getCount());
    }

    /** Lock from the player and from the options menu, the shade over the lock, unlock, screen off, home key. */
    @Test
    public void lockScreenOffAndHomeKey() throws Exception {
        // Brightness 150 in automatic mode is set first, so the unlock can be checked for
        // restoring both values.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        startPlaying();
        tap(R.id.btn_lock);
        // The lock starts BSaver; it is built from the started intent so its lifecycle is under
        // the test's control.
        ActivityController<BSaver> shaded = Robolectric.buildActivity(BSaver.class, shadowOf(app).getNextStartedActivity()).setup();
        deliver();
        assertLockedInPlace();
        // The notification shade takes the focus: a fresh lock screen replaces this one.
        shaded.get().onWindowFocusChanged(false);
        // Losing focus and pausing makes BSaver start a fresh copy of itself before the old one is
        // destroyed.
        shaded.pause();
        BSaver saver = Robolectric.buildActivity(BSaver.class, shadowOf(shaded.get()).getNextStartedActivity()).setup().get();
        shaded.stop().destroy();
        deliver();
        assertLockedInPlace();
        // Unlock takes two taps on the unLock view here before it gives way.
        saver.findViewById(R.id.unLock).performClick();
        saver.findViewById(R.id.unLock).performClick();
        deliver();
        // Unlocking starts SplActivity and restores the saved brightness and mode.
        assertEquals(SplActivity.class.getName(), shadowOf(saver).getNextStartedActivity().getComponent().getClassName());
        assertEquals(150, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Once unlocked a drag moves the window again, unlike the drag inside assertLockedInPlace.
        drag(100, 200);
        assertEquals(116, params().x);

        tapWindow();
        report(() -> page.onStateChange(1));
        // Turning the screen off pauses a playing video.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        deliver();
        assertEquals("javascript:pauseVideo()", sent());
        // The close-system-dialogs broadcast, sent when the home key is pressed, minimizes the
        // full window.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        deliver();
        assertTrue(player.isMinimizePlayer());

        Menu menu = ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu();
        // The lock item is visible only while the player runs, which is why HomeTest's menu list
        // omits it.
        assertTrue(menu.findItem(R.id.action_lock).isVisible());
        menu.performIdentifierAction(R.id.action_lock, 0);
        Robolectric.buildActivity(BSaver.class, shadowOf(main).getNextStartedActivity()).setup();
        deliver();
        assertLockedInPlace();
    }

    /** A page that cannot load the player stops it, and the app says so. */
    @Test
    public void pageErrorStopsThePlayer() throws Exception {
        // Called right after setup, before any ready call: the error closes the window and shows
        // the info_youtube_error toast.
        report(() -> page.onError(-1));
        assertFalse(windows().contains(player));
        assertEquals(app.getString(R.string.info_youtube_error), ShadowToast.getTextOfLatestToast());
    }

    /** BSaver is in front: the window is back at its start, dim, and neither a drag nor a tap moves or opens it. */
    private void assertLockedInPlace() {
        // While locked the brightness is 20; the default 0 makes a missing setting fail the check.
        assertEquals(20, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        drag(100, 200);
        tapWindow();
        assertTrue(player.isMinimizePlayer());
        // The window sits at the horizontal margin and pos_youtube_player offset, its reset
        // position.
        assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) + "," + app.getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player),
                params().x + "," + params().y);
    }

    /**
     * Starts at the view's corner so the move's x and y are the whole distance dragged.
     */
    private void drag(float x, float y) {
        touch(player.getImgTouchTotal(), MotionEvent.ACTION_DOWN, 0, 0);
        touch(player.getImgTouchTotal(), MotionEvent.ACTION_MOVE, x, y);
        touch(player.getImgTouchTotal(), MotionEvent.ACTION_UP, x, y);
        deliver();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) player.getLayoutParams();
    }

    /**
     * The service window receives configuration changes as a view, so the new orientation is
     * dispatched to it directly.
     */
    private void rotate(int orientation) {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = orientation;
        player.dispatchConfigurationChanged(config);
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // Both key-down and key-up are sent, since the window acts on the complete back press.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        deliver();
    }

    /** Opens the popup menu of a row and taps one of its items. */
    private void choose(ListView list, int row, String item) throws Exception {
        // The popup menu is a window of its own, so the count before the click tells where the new
        // one is.
        final int count = windows().size();
        list.getChildAt(row).findViewById(R.id.img_menu).performClick();
        AppHost.runUntil(() -> windows().size() > count);
        // The first ListView inside the new window holds the menu items.
        ListView items = (ListView) find(windows().get(count), ListView.class);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppHost.texts(items.getChildAt(i)).contains(item)) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        // Menu actions may start service commands, which deliver hands on.
        deliver();
    }

    /**
     * Depth-first search returning the first view of the type, or null when none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Row colours are set as ColorDrawable backgrounds of layout_root; a transparent row reads as
     * 0.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.layout_root).getBackground()).getColor();
    }

    /** The page calls the bridge from the WebView's own thread. */
    private void report(Runnable call) throws InterruptedException {
        // The bridge runs off the main thread as a WebView's would, so the player must post its
        // work to the main looper; joining and then delivering lets that work run before
        // asserting.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        deliver();
    }

    /** The page is ready, the full window is open and the first video plays. */
    private void startPlaying() throws InterruptedException {
        report(page::onReady);
        tapWindow();
        report(() -> page.onStateChange(1));
    }

    /**
     * The command the service sends to start a chart video from 0 seconds.
     */
    private String load(int index) {
        return "javascript:loadVideoById('" + chart.get(index).getId() + "',0)";
    }

    private void tap(int id) {
        player.findViewById(id).performClick();
        deliver();
    }

    private void tapNotification(int id) {
        notification().findViewById(id).performClick();
        deliver();
    }

    private void tapWindow() {
        // A press and release at the same point is a tap, which toggles between minimized and full
        // window.
        touch(player.getImgTouchTotal(), MotionEvent.ACTION_DOWN, 20, 20);
        touch(player.getImgTouchTotal(), MotionEvent.ACTION_UP, 20, 20);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        // Times are zero and meta state 0; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** What the system does with the services the app starts: hands each command to the running service. */
    private void deliver() {
        // Idling first lets the taps and broadcasts queue their start-service intents.
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Start ids from 2 up follow the id 1 used when the service was built; each command
            // may queue more, so the loop runs until none is left.
            service.onStartCommand(intent, 0, 2);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The last command that reached the page. */
    private String sent() {
        // Every command reaches the page as a loaded javascript URL, so the last loaded URL is the
        // last command.
        return shadowOf(youtube).getLastLoadedUrl();
    }

    private List<View> windows() {
        // Views added through the WindowManager, in the order they were added, as its shadow
        // records them.
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The foreground notification as the status bar shows it. */
    private View notification() {
        // Inflating the contentView gives real buttons, whose clicks fire the notification's
        // pending intents to the service.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // The resource id the drawable was created from, so icons compare as drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
