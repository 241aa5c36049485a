/*
 * Runs a floating video player as an overlay window on top of other apps, driven by intents
 * started at this service. onStartCommand sends package-prefixed actions (play, stop, next,
 * previous, toggle, lock, screen on/off, show full) to a single WindowPlayerView. The view
 * switches between a draggable minimized window, a portrait full window and a landscape full
 * screen by swapping the WindowManager.LayoutParams built in onCreate. A touch listener moves the
 * minimized window and shows a close strip at the bottom of the screen; releasing over that strip
 * tears everything down through stopFloatingVideo. A registered receiver turns screen and
 * system-dialog broadcasts into more start commands, and a foreground notification's buttons
 * broadcast the same action names to ReceiverVideoFloatIntent.
 */
package floating.hd.player.youtubeservice.playerservices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.youtubeplayer.youtubeapi.constants.IDBYoutubeConstants;
import com.youtubeplayer.youtubeapi.manager.VideoDataMng;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.R;
import floating.hd.player.dbtasks.IDBTaskListener;
import floating.hd.player.dbtasks.TaskDB;
import floating.hd.player.mngrData.DataManagerTotal;
import floating.hd.player.settings.SettManager;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.UtilsDownload;
import floating.hd.player.utils.UtilsImageProcessing;
import floating.hd.player.youtubeservice.view.WindowPlayerView;

import java.io.InputStream;
import java.util.ArrayList;

public class ServiceFloatVideo extends Service implements IDBYoutubeConstants, FloatVideoConstants {
    /**
     * Touch slop in raw pixels: on release, a movement of at most 10 px on both axes with no
     * applied drag step counts as a tap that opens the full window.
     */
    public static final float DELTA_CHECK = 10;
    /**
     * A drag step is applied only once the finger is at least 15 px from the last anchor on either
     * axis, and each applied step resets the anchor, so the window follows in jumps of 15 px or
     * more. Example: anchor x 200, finger at 214 leaves the window still; at 216 the window moves
     * 16 px and 216 becomes the new anchor.
     */
    public static final float DELTA_MOVE = 15;
    public static final String TAG = ServiceFloatVideo.class.getSimpleName();
    /**
     * Used both as the startForeground id and as the request code of the notification's content
     * PendingIntent.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Four window layouts built once in onCreate. minimizedParams also serves as the live position
     * of the small window, changed while dragging and by setPostionLock.
     */
    private WindowManager.LayoutParams closeParams;
    private WindowManager.LayoutParams fullWindowParams;
    private WindowManager.LayoutParams fullScreenParams;
    private WindowManager.LayoutParams minimizedParams;

    /**
     * closeView is the window actually added and removed, and closeLayout is the coloured strip
     * inside it. A non-null closeLayout also marks that the strip window exists.
     */
    private RelativeLayout closeLayout;
    private View closeView;

    private WindowManager windowManager;
    private WindowPlayerView playerView;
    private VideoDataMng videoDataManager;

    /**
     * Pixel sizes read from dimension resources in onCreate. The screen size is captured once
     * there and feeds the drag clamps and the drop-zone test.
     */
    private int playerWidth;
    private int playerHeight;
    private int rowHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Top edge of the drop zone, screenHeight minus rowHeight; isNearBottom compares the minimized
     * window's bottom edge against it.
     */
    private int bottomLimitY;

    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Notification artwork, written by the artwork task and read by updateNotification, which
     * falls back to a default drawable when it is null or recycled.
     */
    private Bitmap artworkBitmap;
    /**
     * Current artwork load; stopFloatingVideo cancels it before recycling the bitmap.
     */
    private TaskDB artworkTask;
    private NotificationManager notificationManager;

    private PowerBroadcastOnOffReceiver screenReceiver;
    /**
     * Set and cleared only in onStartCommand, when the forwarded screen actions reach an existing
     * player; updateNotification uses it to pick the reduced screen-off layout.
     */
    private boolean isScreenOff;

    /**
     * While true, dragging, the close strip and tap-to-expand on the minimized window are
     * disabled. The LOCK action sets it and also snaps the window to its default spot; UNLOCK
     * clears it.
     */
    public boolean isLockScreenApp;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported, so callers drive it through startService
        // intents.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        isScreenOff = false;
        windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));

        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

        // Portrait full window: fills the screen and dims what lies behind at full strength. The
        // type and flags given to the constructor are replaced by the assignments that follow.
        fullWindowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        fullWindowParams.dimAmount = 1.0f;
        fullWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        fullWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        fullWindowParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        fullWindowParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Landscape full screen: same size, with translucent system bars and FLAG_FULLSCREEN so
        // the video can take the whole display.
        fullScreenParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        fullScreenParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        fullScreenParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        fullScreenParams.gravity = Gravity.LEFT | Gravity.TOP;
        fullScreenParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        fullWindowParams.dimAmount = 1.0f;

        playerWidth = getResources().getDimensionPixelOffset(R.dimen.width_player_float);
        playerHeight = getResources().getDimensionPixelOffset(R.dimen.height_player_float);
        rowHeight = getResources().getDimensionPixelOffset(R.dimen.row_height_normal);

        // Minimized window sized from the float player dimensions. FLAG_NOT_FOCUSABLE keeps key
        // input with the app underneath while the small window floats over it.
        minimizedParams = new WindowManager.LayoutParams(playerWidth, playerHeight, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        minimizedParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        minimizedParams.gravity = Gravity.LEFT | Gravity.TOP;
        minimizedParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        // Close strip: full width along the bottom edge. FLAG_NOT_TOUCHABLE lets touches pass
        // through it, so it only serves as a visual target while the player is dragged.
        closeParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        closeParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        closeParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        // Example: a 1920 px tall screen with a 150 px row gives 1770. Any minimized window whose
        // bottom edge passes y 1770 then counts as over the drop zone.
        bottomLimitY = screenHeight - rowHeight;

        videoDataManager = VideoDataMng.getInstance();

        // Registered once per service instance and unregistered in onDestroy.
        registerScreenOnOffReceiver();
    }

    /**
     * The null check keeps a second call from registering a second receiver. A failure is only
     * logged, which leaves screen events unhandled.
     */
    public void registerScreenOnOffReceiver() {
        try {
            if (screenReceiver == null) {
                screenReceiver = new PowerBroadcastOnOffReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // Recents toggle action, handled like ACTION_CLOSE_SYSTEM_DIALOGS.
                filter.addAction("com.android.systemui.recent.action.TOGGLE_RECENTS");
                registerReceiver(screenReceiver, filter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns system broadcasts into start commands for this service instead of acting directly, so
     * every change goes through the dispatch in onStartCommand.
     */
    public class PowerBroadcastOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    LogDB.d(TAG, "==========>action=" + action);
                    if (!StringUtils.isEmptyString(action)) {
                        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            LogDB.d(TAG, "==========>Screen went OFF");
                            // The notification is rebuilt as paused using isScreenOff, which still
                            // holds its previous value here. It becomes true only when
                            // onStartCommand handles the forwarded screen-off action and a player
                            // exists.
                            updateNotification(false, isScreenOff);
                            startMusicService(context, ".action.ACTION_SCREEN_OFF");
                        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            LogDB.d(TAG, "==========>Screen went ON");
                            startMusicService(context, ".action.ACTION_SCREEN_ON");
                        } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                            // Closing system dialogs and toggling recents both forward
                            // ACTION_THUMB, which reaches playerView.onBackPress.
                            startMusicService(context, ".action.ACTION_THUMB");
                        } else if (action.equals("com.android.systemui.recent.action.TOGGLE_RECENTS")) {
                            startMusicService(context, ".action.ACTION_THUMB");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Forwards an action suffix to this service only when the shared playing list is
         * non-empty. The suffix is prefixed with the package name to match the comparisons in
         * onStartCommand; for example, .action.ACTION_SCREEN_ON becomes the package name followed
         * by .action.ACTION_SCREEN_ON.
         */
        public void startMusicService(Context context, String action) {
            try {
                ArrayList<YoutubeObject> mListVideo = VideoDataMng.getInstance().getListPlayingTrackObjects();
                LogDB.d(TAG, "===========>mListVideo=" + (mListVideo != null ? mListVideo.size() : 0) + "===>action=" + action);
                if (mListVideo != null && mListVideo.size() > 0) {
                    Intent snt = new Intent(context, ServiceFloatVideo.class);
                    snt.setAction(context.getPackageName() + action);
                    context.startService(snt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The first call builds the whole overlay: close strip, player view with its callbacks, touch
     * listener, then the minimized window at its default spot. Later calls reuse the existing
     * window and only hand it the current track from VideoDataMng.
     */
    private void showPlayer() {
        try {
            if (playerView == null) {
                showCloseView();
                playerView = new WindowPlayerView(this);
                playerView.setOnWindowPlayerListener(new WindowPlayerView.OnWindowPlayerListener() {
                    @Override
                    public void onThumbnailVideo() {
                        // Back to the small window: the status-bar-only UI flags are restored
                        // before switching to minimizedParams.
                        showSystemUi();
                        playerView.setMinimizePlayer(true);
                        windowManager.updateViewLayout(playerView, minimizedParams);
                    }

                    @Override
                    public void onFullScreenVideo(boolean isFullScreen) {
                        // Both system bars are hidden before the layout switch; isFullScreen
                        // chooses the landscape full screen over the portrait full window.
                        hideSystemUi();
                        windowManager.updateViewLayout(playerView, isFullScreen ? fullScreenParams : fullWindowParams);
                    }

                    @Override
                    public void onViewFullMode() {
                        showFullWindow();
                    }

                    @Override
                    public void onShowNotification() {
                        // The notification is posted only when the player asks for it, and each
                        // request reloads the artwork.
                        loadArtworkAndNotify();
                    }

                    @Override
                    public void onErrorVideo() {
                        // The app is told of the error before stopFloatingVideo, which itself
                        // broadcasts STOP, removes the windows and stops the service.
                        broadcastPlayerAction(".action.ERROR");
                        stopFloatingVideo();
                    }
                });

                playerView.setMinimizePlayer(true);
                // Default spot for the minimized window; setPostionLock uses the same two
                // dimensions.
                minimizedParams.x = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
                minimizedParams.y = getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player);

                // The listener reads minimizedParams and attaches to the player's touch image, so
                // it is set before the view is added with those params.
                setupTouchListener();
                windowManager.addView(playerView, minimizedParams);
                showSystemUi();
            } else {
                playerView.playVideo(videoDataManager.getCurrentTrackObject(), false);
                showSystemUi();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Without its window, for example when the overlay permission is missing, the player
            // cannot run: the app is told, and the service stops as on a video error.
            broadcastPlayerAction(".action.ERROR");
            stopFloatingVideo();
        }
    }

    /**
     * Immersive sticky mode hides both system bars on the player view. It applies only on KitKat
     * and later, where these flags exist, and only once a player exists.
     */
    private void hideSystemUi() {
        if (playerView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions = uiOptions | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions = uiOptions | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions = uiOptions | android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE;
            uiOptions = uiOptions | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions = uiOptions | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            playerView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Keeps the layout stable and the status bar hidden but lets the navigation bar return. Used
     * when the player shrinks or is shown again.
     */
    private void showSystemUi() {
        if (playerView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions = uiOptions | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
            playerView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Adds the close strip window once. It starts hidden, so it only shows while the minimized
     * player is touched.
     */
    private void showCloseView() {
        if (closeLayout == null) {
            closeView = LayoutInflater.from(this).inflate(R.layout.item_close_window, null);
            closeLayout = (RelativeLayout) closeView.findViewById(R.id.layout_close);
            windowManager.addView(closeView, closeParams);
            updateCloseView(false, false);
        }
    }

    /**
     * alpha shows or hides the strip. nearBottom picks the brighter red used while the window is over
     * the drop zone.
     */
    private void updateCloseView(boolean alpha, boolean nearBottom) {
        closeLayout.setAlpha(alpha ? 1.0f : 0.0f);
        closeLayout.setVisibility(alpha ? View.VISIBLE : View.INVISIBLE);
        closeLayout.setBackgroundColor(getResources().getColor(nearBottom ? R.color.alpha_red : R.color.alpha_red_dark));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the full action name, package name plus suffix. Apart from PLAY, which
        // creates the player, and STOP, every action is ignored while no player window exists.
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        String action = intent.getAction();
        String packageName = getPackageName();
        if (!StringUtils.isEmptyString(action)) {
            if (action.equals(packageName + ".action.PLAY")) {
                showPlayer();
            } else if (action.equals(packageName + ".action.ACTION_SCREEN_OFF")) {
                // Screen state is recorded only when a player exists, so later notification
                // updates pick the matching layout.
                if (playerView != null) {
                    playerView.screenOff();
                    isScreenOff = true;
                }
            } else if (action.equals(packageName + ".action.ACTION_SHOW_FULL")) {
                if (playerView != null) {
                    showFullWindow();
                }
            } else if (action.equals(packageName + ".action.PREVIOUS")) {
                if (playerView != null) {
                    playerView.prevVideo();
                }
            } else if (action.equals(packageName + ".action.NEXT")) {
                if (playerView != null) {
                    playerView.nextVideo();
                    Log.d("KELLVEM", "Clique NEXT");
                }
            } else if (action.equals(packageName + ".action.LOCK")) {
                if (playerView != null) {
                    isLockScreenApp = true;
                    // Locking snaps the window to its default spot and keeps it minimized; the
                    // touch listener then ignores drags.
                    setPostionLock();
                    Log.d("KELLVEM", "LOCK: " + isLockScreenApp);
                }
            } else if (action.equals(packageName + ".action.UNLOCK")) {
                if (playerView != null) {
                    isLockScreenApp = false;
                    Log.d("KELLVEM", "UNLOCK: " + isLockScreenApp);
                }
            } else if (action.equals(packageName + ".action.ACTION_UPDATE_NOTI")) {
                if (playerView != null) {
                    updateNotification(playerView.isPlaying(), isScreenOff);
                }
            } else if (action.equals(packageName + ".action.ACTION_SCREEN_ON")) {
                if (playerView != null) {
                    playerView.screenOn();
                    isScreenOff = false;
                }
            } else if (action.equals(packageName + ".action.STOP")) {

                stopFloatingVideo();
            } else if (action.equals(packageName + ".action.ACTION_TOGGLE")) {
                if (playerView != null) {
                    playerView.togglePlaying();
                    updateNotification(playerView.isPlaying(), isScreenOff);
                }
            } else if (action.equals(packageName + ".action.ACTION_THUMB")) {
                if (playerView != null) {
                    playerView.onBackPress();
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Moves the minimized window back to the margin and vertical offset used when the player first
     * appears, then forces minimized mode. playerView must be non-null, as the LOCK branch checks.
     */
    public void setPostionLock() {
        minimizedParams.x = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        minimizedParams.y = getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player);
        windowManager.updateViewLayout(playerView, minimizedParams);
        playerView.setMinimizePlayer(true);
    }

    /**
     * Teardown order: tell the app, drop the foreground state and its notification, cancel the
     * artwork load, recycle its bitmap, remove both overlay windows, reset the shared video data,
     * then stop the service. A failure while removing the windows is logged, and the data reset
     * and stopSelf still run.
     */
    public void stopFloatingVideo() {
        broadcastPlayerAction(".action.STOP");
        stopForeground(true);

        try {
            if (artworkTask != null) {
                artworkTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recycleArtwork();
        try {
            if (playerView != null) {
                // removeViewImmediate detaches the window at once, before the view is destroyed
                // and the field cleared, so later actions see no player.
                windowManager.removeViewImmediate(playerView);
                playerView.onDestroy();
                playerView = null;
            }
            if (closeLayout != null) {
                windowManager.removeViewImmediate(closeView);
                // Clearing closeLayout lets showCloseView add a fresh strip on the next PLAY.
                closeLayout = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        videoDataManager.onResetData();

        // The total data manager is destroyed only when the online setting is off.
        if(!SettManager.getOnline(this)) {
            DataManagerTotal.getInstance().onDestroy();
        }

        stopSelf();
    }

    /**
     * Nothing is attached when the player or its touch image is missing, and the window then
     * cannot be dragged.
     */
    private void setupTouchListener() {
        if (playerView == null) {
            return;
        }
        ImageView imgTouchTotal = playerView.getImgTouchTotal();
        if (imgTouchTotal == null) {
            return;
        }

        imgTouchTotal.setOnTouchListener(new View.OnTouchListener() {

            // Window position and raw touch point at the last anchor. Both are reset on every
            // applied drag step, so the next step is measured from there.
            private int windowStartX;
            private int windowStartY;

            private float touchStartX;
            private float touchStartY;

            // True once any drag step has been applied during the current gesture, which keeps the
            // release from being treated as a tap.
            public boolean didMove;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHandle = false;
                // Only the minimized window responds; returning false in full mode leaves touches
                // to the player's own views.
                if (!playerView.isMinimizePlayer()) {
                    return isHandle;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        windowStartX = minimizedParams.x;
                        windowStartY = minimizedParams.y;
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();

                        // The strip appears as soon as the window is touched, coloured by whether
                        // the window already overlaps the drop zone.
                        boolean isNearBottom = isNearBottom();
                        if (!isLockScreenApp) {
                            updateCloseView(true, isNearBottom);
                        }
                        didMove = false;

                        isHandle = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        float deltaX = Math.abs(event.getRawX() - touchStartX);
                        float deltaY = Math.abs(event.getRawY() - touchStartY);
                        // Tap: both release deltas are within DELTA_CHECK and no step was applied.
                        // Example: a finger lifted 6 px right and 3 px down with didMove false
                        // opens the full window unless locked.
                        if (deltaX <= DELTA_CHECK && deltaY <= DELTA_CHECK && !didMove) {
                            //toggle view youtube : Click bình thường
                            if (!isLockScreenApp) {
                                showFullWindow();
                            }
                        }

                        // Checked after any tap handling; showFullWindow has just called
                        // setMinimizePlayer(false), which isNearBottom tests first. A release with
                        // the window's bottom edge past bottomLimitY stops the whole player.
                        if (isNearBottom()) {
                            stopFloatingVideo();
                        } else {
                            //close : if have drag
                            if (!isLockScreenApp) {
                                updateCloseView(false, false);
                            }
                        }

                        isHandle = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // When locked, the MOVE case falls through to default, so the event is not
                        // handled and the window stays put.
                        if (!isLockScreenApp) {
                            float deltaX2 = event.getRawX() - touchStartX;
                            float deltaY2 = event.getRawY() - touchStartY;
                            if (Math.abs(deltaX2) >= DELTA_MOVE || Math.abs(deltaY2) >= DELTA_MOVE) {
                                // The new position is the anchor window position plus the finger's
                                // offset, then clamped to the screen. Example: width 1080 and
                                // player 400; a drag to x 800 gives 800 + 400 >= 1080, so x
                                // becomes 680, and a drag to x -20 becomes 0.
                                minimizedParams.x = ((int) deltaX2) + windowStartX;
                                minimizedParams.y = ((int) deltaY2) + windowStartY;

                                //Check right
                                if (minimizedParams.x + playerWidth >= screenWidth) {
                                    minimizedParams.x = screenWidth - playerWidth;
                                }
                                if (minimizedParams.x <= 0) {
                                    minimizedParams.x = 0;
                                }

                                //Check bottom
                                if (minimizedParams.y + playerHeight >= screenHeight) {
                                    minimizedParams.y = screenHeight - playerHeight;
                                }
                                if (minimizedParams.y <= 0) {
                                    minimizedParams.y = 0;
                                }

                                // The window is moved before the drop-zone test, so the strip
                                // colour matches the new position.
                                windowManager.updateViewLayout(playerView, minimizedParams);

                                isNearBottom = isNearBottom();
                                if (!isLockScreenApp) {
                                    updateCloseView(true, isNearBottom);
                                }


                                // Re-anchoring here makes DELTA_MOVE apply to each step rather
                                // than to the whole gesture.
                                windowStartX = minimizedParams.x;
                                windowStartY = minimizedParams.y;
                                touchStartX = event.getRawX();
                                touchStartY = event.getRawY();
                                didMove = true;
                            }
                            isHandle = true;
                            break;
                        }
                    default:
                        break;
                }
                return isHandle;
            }
        });
    }

    /**
     * Switches to the portrait full window. Minimized mode is cleared first, so the touch listener
     * and isNearBottom stop acting; then the layout is swapped and the view is told it is full.
     * playerView must be non-null, which the ACTION_SHOW_FULL branch checks.
     */
    private void showFullWindow() {
        playerView.setMinimizePlayer(false);
        windowManager.updateViewLayout(playerView, fullWindowParams);
        playerView.onShowFullWindow();
    }

    /**
     * True only for the minimized window with its bottom edge past bottomLimitY. Example: y 1500
     * and height 300 give 1800 > 1770, so a release there stops playback.
     */
    private boolean isNearBottom() {
        return playerView.isMinimizePlayer() && minimizedParams.y + playerHeight > bottomLimitY;
    }

    /**
     * Recycles and clears the notification bitmap; updateNotification checks isRecycled as well as
     * null.
     */
    private void recycleArtwork() {
        try {
            if (artworkBitmap != null) {
                artworkBitmap.recycle();
                artworkBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Only the receiver is released here; the windows and the notification are torn down by
        // stopFloatingVideo.
        super.onDestroy();
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadArtworkAndNotify() {
        // Recycling first means the pre-execute notification shows the default image and the
        // post-execute one shows the new artwork. Nothing happens when there is no current track.
        recycleArtwork();
        final YoutubeObject trackObject = videoDataManager.getCurrentTrackObject();
        if (trackObject != null) {
            artworkTask = new TaskDB(new IDBTaskListener() {
                @Override
                public void onPreExcute() {
                    // playerView may already be gone when these hooks run, so the play state falls
                    // back to false.
                    updateNotification(playerView != null ? playerView.isPlaying() : false, isScreenOff);

                }

                @Override
                public void onDoInBackground() {
                    String artworkUrl = trackObject.getArtworkUrl();
                    // Only URLs beginning with http, which includes https, are downloaded.
                    // Anything else, a null stream or any exception ends at the default drawable
                    // below.
                    if (!StringUtils.isEmptyString(artworkUrl) && artworkUrl.startsWith("http")) {
                        try {
                            InputStream is = UtilsDownload.download(artworkUrl);
                            if (is != null) {
                                try {
                                    // Decoded with a requested size of 100 by 100; the stream is
                                    // closed whether or not decoding throws.
                                    artworkBitmap = UtilsImageProcessing.decodePortraitBitmap(is, 100, 100);
                                } finally {
                                    is.close();
                                }
                                // Returning here skips the default, so a null result from decoding
                                // leaves artworkBitmap null and updateNotification shows the
                                // default drawable.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //default
                    artworkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rect_music_default);
                }

                @Override
                public void onPostExcute() {
                    updateNotification(playerView != null ? playerView.isPlaying() : false, isScreenOff);
                }
            });
            artworkTask.execute();
        }
    }

    /**
     * Every caller passes the screen-off state as screenOff. When it is true, the notification
     * shows a generic message and hides the play, previous and next buttons. Any failure is logged
     * and the previous notification stays.
     */
    private void updateNotification(boolean isPlaying, boolean screenOff) {
        try {
            // Builds a new notification on every call and posts it through startForeground, which
            // also keeps the service in the foreground. Nothing is posted when there is no current
            // track.
            final YoutubeObject trackObject = videoDataManager.getCurrentTrackObject();
            if (trackObject != null) {
                Intent showIntent = new Intent(this, ReceiverVideoFloatIntent.class);
                showIntent.setAction(getPackageName() + ".action.ACTION_SHOW_FULL");
                // contentIntent
                PendingIntent notificationIntent = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_ID, showIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification = new Notification(R.drawable.ic_small_notification_24dp, trackObject.getTitle(), System.currentTimeMillis());
                remoteViews = new RemoteViews(getPackageName(), R.layout.item_notification_music);
                remoteViews.setTextViewText(R.id.tv_song, Html.fromHtml(trackObject.getTitle()));
                // The button shows the play icon while paused and the pause icon while playing.
                remoteViews.setImageViewResource(R.id.btn_play, !isPlaying ? R.drawable.ic_play_arrow_white_36dp : R.drawable.ic_pause_white_36dp);

                remoteViews.setViewVisibility(R.id.btn_play, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.btn_previous, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.btn_next, View.VISIBLE);
                remoteViews.setTextViewTextSize(R.id.tv_song, TypedValue.COMPLEX_UNIT_SP, 10);

                if (screenOff) {
                    notification = new Notification(R.drawable.ic_small_notification_24dp, getString(R.string.msg_youtube_app), System.currentTimeMillis());
                    remoteViews = new RemoteViews(getPackageName(), R.layout.item_notification_music);
                    remoteViews.setTextViewText(R.id.tv_song, getString(R.string.msg_youtube_app));
                    remoteViews.setImageViewResource(R.id.btn_play, !isPlaying ? R.drawable.ic_play_arrow_white_36dp : R.drawable.ic_pause_white_36dp);
                    remoteViews.setViewVisibility(R.id.btn_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.btn_previous, View.GONE);
                    remoteViews.setViewVisibility(R.id.btn_next, View.GONE);
                    remoteViews.setTextViewTextSize(R.id.tv_song, TypedValue.COMPLEX_UNIT_SP, 10);
                }

                try {
                    // A recycled bitmap cannot be drawn, so it is treated like a missing one.
                    if (artworkBitmap != null && !(artworkBitmap.isRecycled())) {
                        remoteViews.setImageViewBitmap(R.id.img_play, artworkBitmap);
                    } else {
                        remoteViews.setImageViewResource(R.id.img_play, R.drawable.ic_rect_music_default);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    remoteViews.setImageViewResource(R.id.img_play, R.drawable.ic_rect_music_default);
                }

                Intent toggleIntent = new Intent(this, ReceiverVideoFloatIntent.class);
                toggleIntent.setAction(getPackageName() + ".action.ACTION_TOGGLE");
                // The four button intents share request code 100 but differ in action, so each
                // gets its own PendingIntent.
                PendingIntent pendingToggleIntent = PendingIntent.getBroadcast(this, 100, toggleIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.btn_play, pendingToggleIntent);


                Intent nextIntent = new Intent(this, ReceiverVideoFloatIntent.class);
                nextIntent.setAction(getPackageName() + ".action.NEXT");
                PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 100, nextIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.btn_next, pendingNextIntent);

                Intent previousIntent = new Intent(this, ReceiverVideoFloatIntent.class);
                previousIntent.setAction(getPackageName() + ".action.PREVIOUS");
                PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(this, 100, previousIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.btn_previous, pendingPreviousIntent);


                Intent stopIntent = new Intent(this, ReceiverVideoFloatIntent.class);
                stopIntent.setAction(getPackageName() + ".action.STOP");
                PendingIntent pendingStopIntent = PendingIntent.getBroadcast(this, 100, stopIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.btn_stop, pendingStopIntent);

                notification.contentView = remoteViews;
                notification.contentIntent = notificationIntent;
                // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
                // notifications.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                startForeground(NOTIFICATION_ID, notification);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells the app about player events through a fixed ACTION_BROADCAST_PLAYER broadcast. Its
     * action extra holds the package name followed by the given suffix, such as .action.STOP.
     */
    private void broadcastPlayerAction(String action) {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        intent.putExtra("action", getPackageName() + action);
        sendBroadcast(intent);
    }
}
