/*
 * Base activity that gathers shared screen plumbing: Roboto typefaces, a blocking progress dialog,
 * styled Material dialogs, toasts, banner and interstitial ads, analytics screen hits and a
 * toolbar search view. It keeps its own stack of added fragments in mListFragments. goToFragment
 * pushes onto that stack and hides the parent fragment, while getParentTag and backStack read and
 * pop it. Track actions from the popup menu read or change the shared VideoDataMng queue and the
 * DataManagerTotal playlists and favorites on background executors, then return to the main thread
 * for UI. Several hooks such as updateFavorite are empty here and are reached from those flows and
 * from the player broadcast receiver. onCreate must run before the dialog and tracker helpers, and
 * the two register methods pair with the unregistering in onDestroy.
 */
package floating.hd.player;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidsx.rateme.RateMeDialog;
import com.androidsx.rateme.RateMeDialogTimer;
import com.dialog.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;
import com.youtubeplayer.youtubeapi.executor.DBExecutorSupplier;
import com.youtubeplayer.youtubeapi.manager.VideoDataMng;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.classabt.fragment.FragmentConstantsIDB;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.dblistener.SearchViewInterfaceIDB;
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.mngrData.DataManagerTotal;
import floating.hd.player.settings.SettManager;
import floating.hd.player.utils.ListExcuteActionDB;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.UtilsResolution;
import floating.hd.player.utils.Utilsapp;
import floating.hd.player.youtubeservice.playerservices.FloatVideoConstants;
import floating.hd.player.youtubeservice.playerservices.ServiceFloatVideo;

import java.util.ArrayList;

/**
 * Implementing the constants interfaces makes their values, such as TYPE_FILTER_FAVORITE used by
 * checkFavorite, available unqualified here and in subclasses.
 */
public class DBFragActivity extends AppCompatActivity implements
        FragmentConstantsIDB, Constants, FloatVideoConstants {

    public static final String TAG = DBFragActivity.class.getSimpleName();

    /**
     * Built once in onCreate by setUpProgressDialog and reused by every showProgressDialog call,
     * which only swaps its message text.
     */
    private Dialog progressDialog;
    /**
     * Stays 0 together with screenHeight when UtilsResolution.getDeviceResolution does not return
     * exactly two values.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * False by default, so the back key opens the yes/no quit dialog;
     * setIsAllowPressMoreToExit(true) switches to the press-twice-to-exit flow in
     * handleBackPressToExit.
     */
    private boolean allowPressMoreToExit;
    /**
     * Counts back presses within the exit window; read and reset together with lastBackPressTime
     * in handleBackPressToExit.
     */
    private int exitPressCount;
    private long lastBackPressTime;
    /**
     * Null until createArrayFragment runs; goToFragment appends every fragment it adds, so the
     * last element is the top of this activity's own back stack.
     */
    public ArrayList<Fragment> mListFragments;
    public Typeface mTypefaceNormal, mTypefaceLight, mTypefaceBold,
            mTypefaceItalic;
    /**
     * Themed context built in onCreate; the playlist chooser, the name-edit dialog and the track
     * popup menu are all inflated with it.
     */
    public ContextThemeWrapper mContextWrapper;
    public DataManagerTotal mTotalMng;
    public VideoDataMng mVideoMng;


    //receive player actions
    private PlayerActionReceiver videoReceiver;

    /**
     * Listens only for the package-prefixed ACTION_BROADCAST_PLAYER action registered in
     * registerVideoBroadcastReceiver; the actual player event arrives in the "action" string
     * extra, also prefixed with the package name.
     */
    private class PlayerActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if (intent != null) {
                    String action = intent.getAction();
                    if (!StringUtils.isEmptyString(action)) {
                        String packageName = getPackageName();
                        LogDB.d(TAG, "==========>action=" + action);
                        // The outer intent action is checked first; any other action is ignored
                        // even though the filter should only deliver this one.
                        if (action.equals(packageName + ".action.ACTION_BROADCAST_PLAYER")) {
                            String actionPlay = intent.getStringExtra("action");
                            LogDB.d(TAG, "==========>actionPlay=" + actionPlay);
                            if (!StringUtils.isEmptyString(actionPlay)) {
                                if (actionPlay.equals(packageName + ".action.ERROR")) {
                                    showToast(R.string.info_youtube_error);
                                } else if (actionPlay.equals(packageName + ".action.STOP")) {
                                    // showAds reveals the banner only when the playing queue is
                                    // empty, so a stop with tracks still queued leaves the banner
                                    // hidden.
                                    showAds();
                                } else if (actionPlay.equals(packageName + ".action.ACTION_FAVORITE")) {
                                    // The track id comes from the "value" extra; the update is
                                    // deferred onto the same ListExcuteActionDB queue that
                                    // checkFavorite uses for its toggles.
                                    String id = intent.getStringExtra("value");
                                    ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
                                        @Override
                                        public void onAction() {
                                            updateFavorite(id);
                                        }
                                    });
                                } else if (actionPlay.equals(packageName + ".action.ACTION_PLAYLIST")) {
                                    updatePlaylistHome();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the handler is printed and swallowed so one malformed broadcast
                // cannot crash the activity.
                e.printStackTrace();
            }
        }

    }

    private NetworkReceiver networkReceiver;

    /**
     * Set only by the first registerNetworkBroadcastReceiver call; later calls keep the original
     * listener.
     */
    private INetworkListener networkListener;

    // Receiver
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener receives the result of a fresh Utilsapp.isOnline check on each
            // connectivity broadcast, not data read from the intent.
            if (networkListener != null) {
                networkListener.onNetworkState(Utilsapp
                        .isOnline(DBFragActivity.this));
            }
        }
    }


    private RelativeLayout adsLayout;
    private AdView adView;
    private Tracker tracker;

    /**
     * Callback for connectivity changes, delivered through NetworkReceiver after
     * registerNetworkBroadcastReceiver.
     */
    public interface INetworkListener {
        public void onNetworkState(boolean isHave);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mTypefaceNormal = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");
        mTypefaceLight = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        mTypefaceBold = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Bold.ttf");
        mTypefaceItalic = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Italic.ttf");
        // The progress dialog is built here in onCreate, after the typefaces it uses, so the
        // showProgressDialog methods can be used from then on.
        setUpProgressDialog();

        // Both managers are singletons, so the playlist, favorite and queue state read here is
        // shared with the rest of the app.
        mTotalMng = DataManagerTotal.getInstance();
        mVideoMng = VideoDataMng.getInstance();
        // Dialogs and menus use this AppThemeFull wrapper rather than the activity's own theme.
        mContextWrapper = new ContextThemeWrapper(this,
                R.style.AppThemeFull);
        int[] res = UtilsResolution.getDeviceResolution(this);
        // Width and height are only taken from a two-element result; otherwise both keep their
        // default 0.
        if (res != null && res.length == 2) {
            screenWidth = res[0];
            screenHeight = res[1];
        }

        // disable log
        L.disableLogging();
        // We obtain the tracker
        PlayerApplication application = (PlayerApplication) getApplication();
        // The tracker is needed by setActionBarTitle, which therefore must not run before
        // onCreate.
        tracker = application.getDefaultTracker();
    }

    /**
     * Notifies the rate-me timer of a start, then shows the rating dialog only when the timer's
     * check passes. It uses the framework fragment manager rather than the support one.
     */
    public void showApprate() {
        RateMeDialogTimer.onStart(this);

        if (RateMeDialogTimer.shouldShowRateDialog(this, 1, 2)) {
            RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(),
                    getString(R.string.app_name)).build();
            rateMeDialog.show(getFragmentManager(), "plain-dialog");
        }

    }


    /**
     * Adds a smart banner to R.id.layout_ads when online. The banner is loaded hidden and revealed
     * through showAds once an ad arrives; offline, or without the layout, the area is just hidden.
     */
    public void setUpLayoutAdmob() {
        adsLayout = (RelativeLayout) findViewById(R.id.layout_ads);
        if (Utilsapp.isOnline(DBFragActivity.this) && adsLayout != null
                && adsLayout.getChildCount() == 0) {
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            adsLayout.addView(adView);
            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                    "").build();
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A loaded ad does not force the banner on: showAds still hides it while
                    // tracks are queued.
                    showAds();
                }
            });
            adView.loadAd(adRequest);
            // Kept hidden until onAdLoaded fires, so an empty banner slot is not shown while the
            // request is pending.
            hideAds();
        } else {
            hideAds();
        }
    }

    /**
     * Loads a fresh interstitial and shows it as soon as it is ready. iCallBack runs when the ad
     * fails to load, when it is closed, or at once when offline, so the caller's next step is
     * reached in each of these paths.
     */
    public void showIntertestial(final CallbackIDB iCallBack) {
        if (Utilsapp.isOnline(DBFragActivity.this)) {
            // A new InterstitialAd is created per call and bound to the application context rather
            // than to this activity.
            final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequestInterstitial = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();
            interstitialAd.loadAd(adRequestInterstitial);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shown directly from the load callback, so the user sees it as soon as the
                    // request completes.
                    interstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // On a failed load nothing is shown and the caller's action runs right away.
                    super.onAdFailedToLoad(i);
                    if (iCallBack != null) {
                        iCallBack.onAction();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (iCallBack != null) {
                        iCallBack.onAction();
                    }
                }
            });
        } else {
            // Offline there is no ad request at all; the callback runs synchronously on the
            // calling thread.
            if (iCallBack != null) {
                iCallBack.onAction();
            }
        }
    }

    /**
     * Shows the banner only when online, the ad layout exists and the playing list is null or
     * empty; every other case falls through to hideAds. For example, with three queued tracks the
     * banner is hidden even when online.
     */
    public void showAds() {
        if (Utilsapp.isOnline(DBFragActivity.this) && adsLayout != null) {
            ArrayList<YoutubeObject> lstTracks = mVideoMng.getListPlayingTrackObjects();
            if (lstTracks == null || lstTracks.size() == 0) {
                adsLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        hideAds();
    }

    /**
     * Safe to call before setUpLayoutAdmob: a null layout is skipped.
     */
    public void hideAds() {
        if (adsLayout != null) {
            adsLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            //destroy admob
            if (adView != null) {
                adView.destroy();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //destroy receiver
        if (videoReceiver != null) {
            // Each receiver is unregistered only if its register method was called, and the field
            // is cleared so a second onDestroy path cannot unregister it twice.
            unregisterReceiver(videoReceiver);
            videoReceiver = null;
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOK = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // KEYCODE_BACK is always consumed here and never reaches super. An expanded search
                // view is collapsed first, as onBackPressed does. Otherwise allowPressMoreToExit
                // chooses between the double-press exit and the yes/no quit dialog.
                if (searchView != null && !searchView.isIconified()) {
                    hiddenKeyBoardForSearchView();
                } else if (!allowPressMoreToExit) {
                    showQuitDialog();
                } else {
                    handleBackPressToExit();
                }
                isOK = true;
                break;
            default:
                // Every key other than back keeps the framework's default handling and return
                // value.
                isOK = super.onKeyDown(keyCode, event);
                break;
        }
        return isOK;
    }

    /**
     * Chooses the back-key behaviour used by onKeyDown: true for press-twice-to-exit, false for
     * the quit dialog.
     */
    public void setIsAllowPressMoreToExit(boolean isAllow) {
        allowPressMoreToExit = isAllow;
    }

    /**
     * Exits on the second back press made within 2000 ms of the first. Trace: first press at t=0
     * sets the count to 1 and shows the toast; a press at t=1500 calls onDestroyData and finish. A
     * press at t=2500 instead resets the count to 0, re-arms with a new time and toast, and leaves
     * the count at 1.
     */
    private void handleBackPressToExit() {
        if (exitPressCount >= 1) {
            if (System.currentTimeMillis() - lastBackPressTime <= 2000l) {
                onDestroyData();
                finish();
                return;
            } else {
                // An expired window restarts the sequence, so this press counts as a new first
                // press rather than as an exit.
                exitPressCount = 0;
            }
        }
        lastBackPressTime = System.currentTimeMillis();
        showToast(R.string.info_press_again_to_exit);
        exitPressCount++;
    }

    /**
     * Resolves both string resources and delegates to the String overload.
     */
    public MaterialDialog createWarningDialog(int titleId, int messageId) {
        return createWarningDialog(getString(titleId), getString(messageId));
    }

    /**
     * Builds, but does not show, a white dialog with a single OK button; autoDismiss closes it on
     * tap. Callers must call show() themselves.
     */
    public MaterialDialog createWarningDialog(String title, String message) {
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(DBFragActivity.this);
        mBuilder.title(title);
        mBuilder.content(message);
        mBuilder.backgroundColor(DBFragActivity.this.getResources().getColor(R.color.white));
        mBuilder.titleColor(DBFragActivity.this.getResources().getColor(R.color.colorPrimary));
        mBuilder.contentColor(DBFragActivity.this.getResources().getColor(R.color.black_text));
        mBuilder.positiveColor(DBFragActivity.this.getResources().getColor(R.color.colorAccent));
        mBuilder.negativeColor(DBFragActivity.this.getResources().getColor(R.color.black_text));
        mBuilder.positiveText(R.string.title_ok);
        mBuilder.autoDismiss(true);
        mBuilder.typeface(mTypefaceBold, mTypefaceLight);
        return mBuilder.build();
    }


    /**
     * Builds a yes/no dialog; an iconType of -1 means no icon. The positive button runs mCallback
     * and the negative button runs mNeCallback, and either callback may be null.
     */
    public MaterialDialog createFullDialog(int iconType,
                                           int mTitleId,
                                           int mYesId,
                                           int mNoId,
                                           int messageId,
                                           final CallbackIDB mCallback,
                                           final CallbackIDB mNeCallback) {
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(DBFragActivity.this);
        mBuilder.title(mTitleId);
        if (iconType != -1) {
            mBuilder.iconRes(iconType);
        }
        mBuilder.content(messageId);
        mBuilder.backgroundColor(DBFragActivity.this.getResources().getColor(R.color.white));
        mBuilder.titleColor(DBFragActivity.this.getResources().getColor(R.color.colorPrimary));
        mBuilder.contentColor(DBFragActivity.this.getResources().getColor(R.color.black_text));
        mBuilder.positiveColor(DBFragActivity.this.getResources().getColor(R.color.colorAccent));
        mBuilder.negativeColor(DBFragActivity.this.getResources().getColor(R.color.black_text));
        mBuilder.negativeText(mNoId);
        mBuilder.positiveText(mYesId);
        mBuilder.autoDismiss(true);
        mBuilder.typeface(mTypefaceBold, mTypefaceLight);
        // Each button calls its callback only when non-null, after the dialog's default handling.
        mBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (mCallback != null) {
                    mCallback.onAction();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                if (mNeCallback != null) {
                    mNeCallback.onAction();
                }
            }
        });
        return mBuilder.build();
    }

    /**
     * Resolves the message resource and delegates to the String overload.
     */
    public MaterialDialog createInfoDialog(int iconType,
                                           int mTitleId,
                                           int mYesId,
                                           int mMessage,
                                           final CallbackIDB mCallback) {
        return createInfoDialog(iconType, mTitleId, mYesId, getString(mMessage),
                mCallback);
    }

    /**
     * Builds a one-button dialog whose positive button runs mCallback when non-null; iconType -1
     * omits the icon.
     */
    public MaterialDialog createInfoDialog(int iconType,
                                           int mTitleId,
                                           int mYesId,
                                           String message,
                                           final CallbackIDB mCallback) {
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(DBFragActivity.this);
        mBuilder.backgroundColor(DBFragActivity.this.getResources().getColor(R.color.white))
                .titleColor(DBFragActivity.this.getResources().getColor(R.color.colorPrimary))
                .contentColor(DBFragActivity.this.getResources().getColor(R.color.black_text))
                .positiveColor(DBFragActivity.this.getResources().getColor(R.color.colorAccent));
        mBuilder.title(mTitleId);
        if (iconType != -1) {
            mBuilder.iconRes(iconType);
        }
        mBuilder.content(message);
        mBuilder.positiveText(mYesId);
        mBuilder.autoDismiss(true);
        mBuilder.typeface(mTypefaceBold, mTypefaceLight);
        mBuilder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (mCallback != null) {
                    mCallback.onAction();
                }
            }
        });

        return mBuilder.build();
    }

    /**
     * Shows a yes/no dialog without icon whose negative button does nothing beyond closing.
     */
    public void showFullDialog(
            int mTitleId,
            int message,
            int mYesId,
            int mNoId,
            final CallbackIDB mDBCallback) {
        createFullDialog(-1, mTitleId, mYesId, mNoId, message, mDBCallback, null).show();
    }

    /**
     * Same as the five-argument form but with a callback for the negative button as well.
     */
    public void showFullDialog(
            int mTitleId,
            int message,
            int mYesId,
            int mNoId,
            final CallbackIDB mDBCallback,
            final CallbackIDB mNeDBCallback) {
        createFullDialog(-1, mTitleId, mYesId, mNoId, message, mDBCallback,
                mNeDBCallback).show();
    }

    /**
     * Yes clears session data via onDestroyData and finishes; No runs an empty callback, so the
     * dialog just closes.
     */
    public void showQuitDialog() {
        createFullDialog(
                R.drawable.ic_launcher,
                R.string.title_confirm,
                R.string.title_yes,
                R.string.title_no,
                R.string.info_close_app,
                new CallbackIDB() {
                    @Override
                    public void onAction() {
                        onDestroyData();
                        finish();
                    }
                }, new CallbackIDB() {

                    @Override
                    public void onAction() {
                    }
                }).show();
    }

    /**
     * Builds the title-less loading dialog from R.layout.item_bar_progress and applies the light
     * typeface, which is why onCreate loads the fonts before calling this.
     */
    private void setUpProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.item_bar_progress);
        TextView tv = (TextView) progressDialog.findViewById(R.id.tv_message);
        tv.setTypeface(mTypefaceLight);
        // Not cancelable and the back key is swallowed below, so only dimissProgressDialog can
        // close this dialog.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    public void showProgressDialog() {
        showProgressDialog(R.string.info_loading);
    }

    public void showProgressDialog(int messageId) {
        showProgressDialog(getString(messageId));
    }

    /**
     * Updates the message even when the dialog is already visible, so successive calls change the
     * text without flicker; before onCreate the null dialog makes this a no-op.
     */
    public void showProgressDialog(String message) {
        if (progressDialog != null) {
            TextView tvMessage = (TextView) progressDialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismissing a dialog that is not showing is harmless, so callers may call this
     * unconditionally.
     */
    public void dimissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    public int getScreenWidth() {
        return screenWidth;
    }


    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Short toast; the resource is resolved to a string first.
     */
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String mStr) {
        Toast.makeText(this, mStr, Toast.LENGTH_SHORT).show();
    }

    /**
     * Long-duration variant of showToast.
     */
    public void showToastWithLongTime(int resId) {
        showToastWithLongTime(getString(resId));
    }

    public void showToastWithLongTime(String mStr) {
        Toast.makeText(this, mStr, Toast.LENGTH_LONG).show();
    }

    /**
     * Run before finish in both exit paths: it marks the app offline in SettManager and shuts down
     * the shared ListExcuteActionDB queue.
     */
    public void onDestroyData() {
        SettManager.setOnline(this, false);
        ListExcuteActionDB.getInstance().onDestroy();
    }

    /**
     * Must be called before goToFragment if the fragment stack is wanted; calling it again
     * replaces the list and forgets earlier entries.
     */
    public void createArrayFragment() {
        mListFragments = new ArrayList<>();
    }

    /**
     * Ignored when the fragment is null or the stack was never created; the add is synchronized on
     * the list itself.
     */
    public void addFragment(Fragment mFrag) {
        if (mFrag != null && mListFragments != null) {
            synchronized (mListFragments) {
                mListFragments.add(mFrag);
            }
        }
    }

    /**
     * A positive fragId takes priority and the tag is only consulted when fragId is 0 or negative;
     * returns null when neither matches or is given.
     */
    public Fragment getFragmentHome(String fragName, int fragId) {
        Fragment mFragment = null;
        if (fragId > 0) {
            mFragment = this.getSupportFragmentManager().findFragmentById(
                    fragId);
        } else if (!StringUtils.isEmptyString(fragName)) {
            mFragment = this.getSupportFragmentManager().findFragmentByTag(
                    fragName);
        }
        return mFragment;
    }

    /**
     * Pops the top fragment from this activity's stack and, when it is a FragmentDBIDB, asks it to
     * go back home and returns true. The top entry is removed even when it is not a FragmentDBIDB,
     * and false is returned then or when the stack is empty.
     */
    public boolean backStack(CallbackIDB mCallback) {
        boolean isBack = false;
        if (mListFragments != null && mListFragments.size() > 0) {
            int sizeList = mListFragments.size();
            if (sizeList > 0) {
                synchronized (mListFragments) {
                    Fragment mFragment = mListFragments.remove(sizeList - 1);
                    if (mFragment != null
                            && mFragment instanceof FragmentDBIDB) {
                        ((FragmentDBIDB) mFragment).backToHome(this);
                        isBack = true;
                    }
                }
            }
        }
        return isBack;
    }


    /**
     * Uses the parent tag given by the caller, with no parent id.
     */
    public void goToFragment(String tagName, int containerId, String clazz,
                             String parentFragName, Bundle agrs) {
        goToFragment(tagName, containerId, clazz, 0, parentFragName, agrs);
    }


    /**
     * Prefers the tag of the current top fragment as the parent; only when the stack is empty or
     * the tag is empty does it fall back to parentFragId.
     */
    public void goToFragment(String tagName, int containerId, String clazz,
                             int parentFragId, Bundle args) {
        String parentTag = getParentTag();
        LogDB.d(TAG, "===========>parentTag=" + parentTag);
        if (!StringUtils.isEmptyString(parentTag)) {
            goToFragment(tagName, containerId, clazz, 0, parentTag, args);
        } else {
            goToFragment(tagName, containerId, clazz, parentFragId, null, args);
        }
    }

    /**
     * Adds a new fragment of class clazz to containerId, hides its parent and pushes it onto
     * mListFragments. Nothing happens when a fragment with a non-empty tagName already exists, so
     * repeated taps do not stack duplicates; an empty tag always adds.
     */
    public void goToFragment(String tagName, int containerId, String clazz,
                             int parentFragId, String parentTag, Bundle args) {
        if (StringUtils.isEmptyString(tagName)
                || this.getSupportFragmentManager().findFragmentByTag(tagName) == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // Parent id and tag are only passed to the new fragment when the caller supplies a
            // Bundle; with null args the child gets no parent info.
            if (args != null) {
                if (parentFragId != 0) {
                    args.putInt("id_fragment", parentFragId);
                }
                if (!StringUtils.isEmptyString(parentTag)) {
                    args.putString("name_fragment", parentTag);
                }
            }
            // Fragment.instantiate creates the class reflectively from its name, so clazz must be
            // a full Fragment class name with a public no-argument constructor.
            Fragment mCurrentFrag = Fragment.instantiate(this,
                    clazz, args);
            // The fragment is pushed onto the stack before the transaction is committed, so
            // getParentTag sees it at once.
            addFragment(mCurrentFrag);
            fragmentTransaction.add(containerId, mCurrentFrag, tagName);

            // The parent is hidden, not removed, so it keeps its state and can be shown again when
            // the child goes back.
            if (parentFragId != 0) {
                Fragment mParentFrag = getSupportFragmentManager()
                        .findFragmentById(parentFragId);
                if (mParentFrag != null) {
                    fragmentTransaction.hide(mParentFrag);
                }
            }
            if (!StringUtils.isEmptyString(parentTag)) {
                Fragment mParentFrag = getSupportFragmentManager()
                        .findFragmentByTag(parentTag);
                if (mParentFrag != null) {
                    fragmentTransaction.hide(mParentFrag);
                }
            }
            // commit is asynchronous; the added fragment and the hidden parent take effect on a
            // later main-thread pass.
            fragmentTransaction.commit();
        }
    }

    /**
     * Runs on the main-thread executor. With existing playlists it shows a chooser and adds the
     * track to the picked one; with none it opens the create dialog and reopens itself once a
     * playlist is created.
     */
    public void showDialogPlaylist(final YoutubeObject mTrackObject, final CallbackIDB mCallback) {
        DBExecutorSupplier.getInstance().forMainThreadTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        String[] lstPlaylists = mTotalMng.getListPlaylistName();
                        final ArrayList<ObjectPlaylist> lstObjects = mTotalMng.getListObjectPlaylists();
                        // Names label the list and objects supply the playlist, so both lists are
                        // read from the manager in the same order.
                        if (lstPlaylists != null && lstPlaylists.length > 0) {
                            AlertDialog mAlertD = new AlertDialog.Builder(mContextWrapper)
                                    .setTitle(R.string.title_select_playlist)
                                    .setItems(lstPlaylists, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which indexes lstObjects, so the names array and the
                                            // object list must line up index for index.
                                            mTotalMng.addTrackToPlaylist(
                                                    DBFragActivity.this,
                                                    mTrackObject,
                                                    lstObjects.get(which),
                                                    new CallbackIDB() {

                                                        @Override
                                                        public void onAction() {
                                                            // Song already in selected playlist
                                                            runOnUiThread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    showToast(R.string.info_song_already_playlist);
                                                                }
                                                            });
                                                        }
                                                    }, new CallbackIDB() {

                                                        @Override
                                                        public void onAction() {
                                                            runOnUiThread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    showToast(R.string.info_add_track_playlist);
                                                                }
                                                            });
                                                            // mCallback runs on the manager's callback thread,
                                                            // not posted to the UI thread; showPopupMenu's
                                                            // callback posts its own work to the main thread.
                                                            if (mCallback != null) {
                                                                mCallback.onAction();
                                                            }
                                                        }
                                                    });
                                        }
                                    }).setPositiveButton(R.string.title_cancel,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                    .create();
                            // Window animations are switched off for this dialog; tapping outside
                            // or pressing back cancels it without adding.
                            mAlertD.getWindow().setWindowAnimations(R.style.NoAnimation);
                            mAlertD.setCanceledOnTouchOutside(true);
                            mAlertD.setCancelable(true);
                            mAlertD.show();
                        } else {
                            // After the new playlist is saved, the callback reopens this method,
                            // which now finds at least one playlist and shows the chooser.
                            createDialogPlaylist(false, null, new CallbackIDB() {
                                @Override
                                public void onAction() {
                                    showDialogPlaylist(mTrackObject, mCallback);
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Shows a name-entry dialog that creates a playlist or, when isEdit is true, renames
     * mObjectPlaylist, which must then be non-null. mCallback goes to the manager and runs after
     * its add or edit.
     */
    public void createDialogPlaylist(final boolean isEdit,
                                     final ObjectPlaylist mObjectPlaylist,
                                     final CallbackIDB mCallback) {
        View view = LayoutInflater.from(mContextWrapper).inflate(
                R.layout.dialog_edit, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.ed_name);
        // In edit mode the field starts with the current name so the user edits rather than
        // retypes it.
        if (isEdit) {
            editText.setText(mObjectPlaylist.getName());
        }
        AlertDialog.Builder alertD = new AlertDialog.Builder(mContextWrapper)
                .setTitle(getString(R.string.title_playlist_name)).setView(view)
                .setPositiveButton(getString(isEdit ? R.string.title_save : R.string.title_create),
                        new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                String name = editText.getText().toString();
                                // The keyboard is hidden before validation since the AlertDialog
                                // closes on any button press, including after a rejected name.
                                Utilsapp.hiddenVirtualKeyboard(DBFragActivity.this, editText);

                                // An empty name or one the manager reports as existing only shows
                                // a toast; nothing is saved and mCallback does not run.
                                if (StringUtils.isEmptyString(name)) {
                                    showToast(R.string.info_playlistname_error);
                                } else if (mTotalMng.isPlaylistNameExisted(name)) {
                                    showToast(R.string.info_playlist_name_existed);
                                } else {
                                    if (!isEdit) {
                                        // The new playlist's id is the current time in
                                        // milliseconds and it starts with an empty track list.
                                        ObjectPlaylist pObject = new ObjectPlaylist(System.currentTimeMillis(),
                                                name);
                                        pObject.setListTrackObjects(new ArrayList<YoutubeObject>());
                                        mTotalMng.addPlaylistObject(
                                                DBFragActivity.this, pObject, mCallback);
                                    } else {
                                        mTotalMng.editPlaylistObject(
                                                DBFragActivity.this, mObjectPlaylist, name, mCallback);
                                    }
                                }
                            }
                        });
        alertD.setNegativeButton(getString(R.string.title_cancel),
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        // Back is swallowed while the name dialog is open; it closes through its buttons or a tap
        // outside.
        alertD.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        AlertDialog preD = alertD.create();
        // ALWAYS_VISIBLE opens the keyboard together with the dialog so the name can be typed
        // right away.
        preD.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        preD.setCanceledOnTouchOutside(true);
        preD.setCancelable(true);
        preD.show();
    }

    /**
     * Shares the track title and its YouTube watch link as plain text through the system chooser;
     * for an id abc the text is the title, a newline, then the watch URL ending in v=abc.
     */
    public void shareFile(YoutubeObject mTrackObject) {
        String link = String.format("https://www.youtube.com/watch?v=%1$s", mTrackObject.getId());
        if (!StringUtils.isEmptyString(link)) {
            Intent mail = new Intent(Intent.ACTION_SEND);
            mail.putExtra(Intent.EXTRA_TEXT, mTrackObject.getTitle() + "\n" + link);

            mail.setType("text/plain");
            startActivity(Intent.createChooser(mail, "Share Via"));
        }
    }

    /**
     * The intent action is the package name followed by the given suffix, so callers pass only the
     * suffix and the service sees the package-prefixed action.
     */
    public void startMusicService(String action) {
        Intent mIntent = new Intent(this, ServiceFloatVideo.class);
        mIntent.setAction(getPackageName() + action);
        startService(mIntent);
    }


    /**
     * Empty here; reached from the ACTION_PLAYLIST broadcast, so a subclass override receives
     * playlist changes made by the player.
     */
    public void updatePlaylistHome() {

    }


    /**
     * Variant for tracks not shown inside a playlist, so the remove-from-playlist menu is not
     * chosen unless isFavorite also is false.
     */
    public void showPopupMenu(View v,
                              final YoutubeObject mTrackObject,
                              final boolean isFavorite) {
        showPopupMenu(v, mTrackObject, null, isFavorite);
    }

    /**
     * Reads the queue state on a background executor, then builds the menu on the main thread.
     * Image loading is paused until the menu closes.
     */
    public void showPopupMenu(final View v,
                              final YoutubeObject mTrackObject,
                              final ObjectPlaylist mObjectPlaylist,
                              final boolean isFavorite) {
        ImageLoader.getInstance().pause();
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        // The add-to-queue item is offered only when the track is not yet in the
                        // playing queue; play-next is hidden when the track is already the next
                        // one.
                        final boolean isAddQueue = mVideoMng.getTrackObject(mTrackObject.getId()) == null;
                        final boolean isAlreadyPlayNext = mVideoMng.isNextSong(mTrackObject.getId());
                        int idMenu = R.menu.menu_drop_track;
                        // isFavorite wins over a playlist: favorites use menu_track_drop_fav, a
                        // non-null playlist uses menu_track_drop_playlist, and everything else
                        // uses menu_drop_track.
                        if (isFavorite) {
                            idMenu = R.menu.menu_track_drop_fav;
                        } else {
                            if (mObjectPlaylist != null) {
                                idMenu = R.menu.menu_track_drop_playlist;
                            }
                        }
                        final int idMenuResource = idMenu;
                        DBExecutorSupplier.getInstance().forMainThreadTasks()
                                .execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        PopupMenu mMenu = new PopupMenu(mContextWrapper, v);
                                        mMenu.getMenuInflater().inflate(idMenuResource, mMenu.getMenu());
                                        // Each of the three menus must define action_add_queue and
                                        // action_play_next, since findItem's result is used
                                        // without a null check.
                                        mMenu.getMenu().findItem(R.id.action_add_queue).setVisible(isAddQueue);
                                        mMenu.getMenu().findItem(R.id.action_play_next).setVisible(!isAlreadyPlayNext);

                                        mMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                switch (item.getItemId()) {
                                                    case R.id.action_share:
                                                        shareFile(mTrackObject);
                                                        break;
                                                    case R.id.action_add_queue:
                                                        addToCurrentPlayList(mTrackObject);
                                                        // The banner is hidden at once because the queue is
                                                        // about to be non-empty, matching the rule in
                                                        // showAds.
                                                        hideAds();
                                                        break;
                                                    case R.id.action_play_next:
                                                        addToPlayNext(mTrackObject);
                                                        hideAds();
                                                        break;
                                                    case R.id.action_add_playlist:
                                                        // After a successful add the playlist home refresh
                                                        // is posted to the main thread, since the manager's
                                                        // callback may arrive elsewhere.
                                                        showDialogPlaylist(mTrackObject, new CallbackIDB() {
                                                            @Override
                                                            public void onAction() {
                                                                DBExecutorSupplier.getInstance()
                                                                        .forMainThreadTasks().execute(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        startUpdatePlaylistHome();
                                                                    }
                                                                });
                                                            }
                                                        });

                                                        break;
                                                    case R.id.action_remove_from_playlist:
                                                        // Removes the track from the playlist this menu was
                                                        // opened for, then posts the home refresh to the
                                                        // main thread.
                                                        mTotalMng.removeTrackToPlaylist(DBFragActivity.this,
                                                                mTrackObject,
                                                                mObjectPlaylist,
                                                                new CallbackIDB() {
                                                                    @Override
                                                                    public void onAction() {
                                                                        DBExecutorSupplier.getInstance()
                                                                                .forMainThreadTasks()
                                                                                .execute(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        startUpdatePlaylistHome();
                                                                                    }
                                                                                });
                                                                    }
                                                                });
                                                        break;

                                                    default:
                                                        break;
                                                }
                                                // Returning true marks every item click, including
                                                // unknown ids, as handled.
                                                return true;
                                            }
                                        });
                                        mMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                            @Override
                                            public void onDismiss(PopupMenu menu) {
                                                // Resuming on dismiss pairs with the pause at the
                                                // start of showPopupMenu, whether or not an item was
                                                // picked.
                                                ImageLoader.getInstance().resume();
                                            }
                                        });
                                        mMenu.show();
                                    }
                                });
                    }
                });
    }


    /**
     * Empty here; called on the main thread after a track is added to or removed from a playlist
     * through the popup menu.
     */
    public void startUpdatePlaylistHome() {

    }

    /**
     * Returns the tag of the top fragment in mListFragments, or null when the stack is missing,
     * empty or the read throws.
     */
    public String getParentTag() {
        String parent = null;
        try {
            if (mListFragments != null && mListFragments.size() > 0) {
                parent = mListFragments.get(mListFragments.size() - 1).getTag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parent;
    }


    /**
     * Registers for connectivity broadcasts only once; a second call while registered is ignored
     * together with its listener. Unregistered in onDestroy.
     */
    public void registerNetworkBroadcastReceiver(INetworkListener iNetworkListener) {
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, mIntentFilter);
            networkListener = iNetworkListener;
        }
    }

    /**
     * Sets the toolbar title when an action bar exists and always sends an analytics screen view,
     * so tracker must already be set by onCreate.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        // The screen name joins the title and this class's TAG; a title of Home is sent as "Home -
        // DBFragActivity", also from subclasses, because TAG is fixed here.
        tracker.setScreenName(title + " - " + TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Resolves the string resource and delegates, so the same screen-view hit is sent.
     */
    public void setActionBarTitle(int iTitle) {
        String title = getResources().getString(iTitle);
        setActionBarTitle(title);
    }

    /**
     * Installs R.id.my_toolbar as the action bar only if the current layout contains it; the
     * action bar helpers below check for null for the same reason.
     */
    public void setUpCustomizeActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Applies the card elevation dimension to the action bar; removeEvalationActionBar sets it
     * back to 0.
     */
    public void setUpEvalationActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(getResources().getDimensionPixelOffset(R.dimen.card_elevation));
        }
    }

    public void removeEvalationActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0f);
        }
    }
    /**
     * Set by initSetupForSearchView; onKeyDown, onBackPressed and hiddenKeyBoardForSearchView
     * collapse it when it is expanded.
     */
    public SearchView searchView;

    public void setColorForActionBar(int iColor) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(iColor));
        }
    }

    /**
     * Binds the search view in menu item idMenuItem to mListener: submit hides the keyboard and
     * passes the query, every text change asks for suggestions, and opening or closing the view is
     * reported. The item must carry a SearchView action view.
     */
    public void initSetupForSearchView(Menu menu, int idMenuItem, final SearchViewInterfaceIDB mListener) {
        MenuItem searchItem = menu.findItem(idMenuItem);
        searchView = (SearchView) MenuItemCompat
                .getActionView(searchItem);

        // Both handlers return true so the SearchView does not perform its own default query
        // handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                hiddenKeyBoardForSearchView();
                if (mListener != null) {
                    mListener.onProcessSearchData(query);
                }
                return true;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                if (mListener != null) {
                    mListener.onStartSuggestion(newText);
                }
                return true;
            }

        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onClickSearchView();
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                //close
                if (mListener != null) {
                    mListener.onCloseSearchView();
                }
                // Returning false lets the SearchView carry out its normal close after the
                // listener is told.
                return false;
            }
        });

        searchView.setQueryHint(getString(R.string.title_search_music));
        searchView.setSubmitButtonEnabled(true);
    }


    /**
     * Only acts on an expanded view: it clears the query without submitting, drops focus,
     * collapses the view and hides the keyboard.
     */
    public void hiddenKeyBoardForSearchView() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
            Utilsapp.hiddenVirtualKeyboard(DBFragActivity.this, searchView);
        }
    }

    /**
     * An expanded search view is collapsed instead of leaving the screen; otherwise normal back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        if (searchView != null && !searchView.isIconified()) {
            hiddenKeyBoardForSearchView();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Opens ActivityShowUrl with the title and URL in the KEY_HEADER and KEY_URL extras.
     */
    public void goToUrl(String mTitle, String url) {
        Intent intent = new Intent(DBFragActivity.this,
                ActivityShowUrl.class);
        intent.putExtra("KEY_HEADER", mTitle);
        intent.putExtra("KEY_URL", url);
        startActivity(intent);
    }

    /**
     * Removes the track from favorites when isFavorite is false and adds it to the favorite cache
     * when true; a null track does nothing and mCallback then never runs.
     */
    public void checkFavorite(final YoutubeObject mTrackObject,
                              final boolean isFavorite,
                              final CallbackIDB mCallback) {
        if (mTrackObject != null) {
            if (!isFavorite) {
                mTotalMng.removeFavoriteObject(DBFragActivity.this, mTrackObject.getId(),
                        mCallback);
            } else {
                mTotalMng.addSongObjectToCached(
                        this, TYPE_FILTER_FAVORITE, mTrackObject,
                        mCallback);
            }
        }
    }

    /**
     * Toggles the favorite state on the action queue: a track already in favorites gives isFa
     * false and is removed, any other track is added. updateFavorite then runs with the track id
     * once the manager finishes.
     */
    public void checkFavorite(final YoutubeObject mTrackObject) {
        LogDB.d(TAG, "========>checkFavorite=" + mTrackObject.getTitle());
        ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
            @Override
            public void onAction() {
                boolean isFa = true;
                if (mTotalMng.isFavoriteTrack(mTrackObject.getId())) {
                    isFa = false;
                }
                LogDB.d(TAG, "========>isFavorite=" + isFa);
                checkFavorite(mTrackObject, isFa, new CallbackIDB() {
                    @Override
                    public void onAction() {
                        updateFavorite(mTrackObject.getId());
                    }
                });
            }
        });

    }

    public void updateFavorite(String id) {

    }

    /**
     * Check if current play list have it or not
     *
     * @param mCurrentSong
     */
    public void addToCurrentPlayList(final YoutubeObject mCurrentSong) {
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        final ArrayList<YoutubeObject> list = mVideoMng.getListPlayingTrackObjects();
                        // isAutoPlay is read before the add, so it is true exactly when the queue
                        // was null or empty before this track went in.
                        final boolean isAutoPlay = (list == null
                                || list.size() == 0);
                        // The add happens on a background executor; the outcome is carried to the
                        // UI thread in the final flags.
                        final boolean isAdded = mVideoMng.addToPlay(mCurrentSong);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (isAdded) {
                                    updateWhenAddFromMenu(mCurrentSong, isAutoPlay);
                                } else {
                                    // A failed add only shows a toast with the title, decoded from
                                    // HTML so entities print as text.
                                    showToast(String.format(
                                            getString(R.string.format_add_song_to_current_play),
                                            Html.fromHtml(mCurrentSong.getTitle())));
                                }
                            }
                        });

                    }
                });

    }
    //add next play

    public void addToPlayNext(final YoutubeObject mCurrentSong) {
        // Same flow as addToCurrentPlayList but inserts the track as the next to play; a failed
        // insert shows no message.
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        final ArrayList<YoutubeObject> list = mVideoMng.getListPlayingTrackObjects();
                        final boolean isAutoPlay = (list == null
                                || list.size() == 0);
                        // updateWhenAddFromMenu runs only when addToPlayNext succeeds, with
                        // isAutoPlay taken from the queue before the insert.
                        if (mVideoMng.addToPlayNext(mCurrentSong)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateWhenAddFromMenu(mCurrentSong, isAutoPlay);
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Empty here; called on the UI thread after a successful add from the popup menu, with
     * isAutoplay true when the queue had been empty.
     */
    public void updateWhenAddFromMenu(YoutubeObject mCurrentSong, boolean isAutoplay) {
    }

    /**
     * Registers the player receiver once for the package-prefixed ACTION_BROADCAST_PLAYER action;
     * repeated calls do nothing, and onDestroy unregisters it.
     */
    public void registerVideoBroadcastReceiver() {
        if (videoReceiver == null) {
            videoReceiver = new PlayerActionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getPackageName()
                    + ".action.ACTION_BROADCAST_PLAYER");
            registerReceiver(videoReceiver, intentFilter);
        }
    }
}
