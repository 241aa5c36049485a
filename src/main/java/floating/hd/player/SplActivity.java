/*
 * Splash screen that either opens MainActivity at once when a playing queue already exists, or
 * checks Google Play Services, waits one second, checks the cache directory and loads saved data
 * before opening MainActivity. Control runs from onResume to checkPlayServices, then scheduleLoad,
 * then after the delay to checkStorageAndLoadData, whose background TaskDB ends in
 * goToMainActivity and startMainActivity. The flags playServicesChecked and delayStarted stop
 * repeated checks and repeated delayed loads when onResume runs more than once. Back is swallowed,
 * so apart from reaching MainActivity the only way out is the storage dialog's cancel button.
 */
package floating.hd.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.utils.YoutubeLog;

import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.dbtasks.IDBTaskListener;
import floating.hd.player.dbtasks.TaskDB;
import floating.hd.player.settings.SettManager;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.UtilsDirection;
import floating.hd.player.view.CircularBarProgress;

import java.io.File;
import java.util.ArrayList;

public class SplActivity extends DBFragActivity {

    public static final String TAG = SplActivity.class.getSimpleName();

    private CircularBarProgress splashProgress;

    /**
     * Posts the one-second delayed load. onDestroy removes its pending callbacks, so the load
     * cannot start after the activity is gone.
     */
    private Handler handler = new Handler();

    private boolean delayStarted;

    private GoogleApiAvailability apiAvailability;

    /**
     * Set before each check so onResume checks only once. The resolvable-error path and the
     * storage settings action clear it, which allows one more check on the next resume.
     */
    private boolean playServicesChecked;

    SharedPreferences preferences = null;
    private TextView copyrightView;

    /**
     * Value of the KEY_TYPES extra from the launching intent. startMainActivity passes it on
     * unchanged when it is not empty.
     */
    private String keyTypes;

    private ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SettManager.setOnline(SplActivity.this, true);
        mTotalMng.initImageLoader(SplActivity.this);

        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        LogDB.setDebug(true);

        YoutubeLog.setDebug(true);

        Intent mIntent = getIntent();

        if (mIntent != null) {

            keyTypes = mIntent.getStringExtra("KEY_TYPES");
        }

        // The country part of the current locale, for example "US" for an en_US locale, is stored
        // on mTotalMng for later use.
        String countryCode = getResources().getConfiguration().locale.getCountry();

        LogDB.d(TAG, "===========>current code=" + countryCode);

        mTotalMng.setCountryCode(countryCode);

        // A non-empty playing queue means playback is already running, so MainActivity opens at
        // once. The return also skips the layout and the open counter below.
        ArrayList<YoutubeObject> listPlayingTrackObjects = mVideoMng.getListPlayingTrackObjects();

        if (listPlayingTrackObjects != null && listPlayingTrackObjects.size() > 0) {

            startMainActivity();
            return;
        }

        setContentView(R.layout.acty_splash);

        splashProgress = (CircularBarProgress) findViewById(R.id.progressBar1);

        copyrightView = (TextView) findViewById(R.id.tv_copyright);
        copyrightView.setTypeface(mTypefaceNormal);

        logoView = (ImageView) findViewById(R.id.img_logo);

        // Hidden until scheduleLoad makes it visible for the delayed load.
        splashProgress.setVisibility(View.INVISIBLE);

        // Counts app opens. This runs only on the splash path, not when the queue shortcut
        // returned early.
        SettManager.setNumberOpenApp(SplActivity.this,
                SettManager.getNumberOpenApp(SplActivity.this) + 1);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // onResume runs again after the settings screen or the Play Services dialog returns, so
        // the flag keeps the check to one run per resume cycle.
        if (!playServicesChecked) {

            playServicesChecked = true;

            checkPlayServices();
        }
    }

    /**
     * check external storage
     */
    private void checkStorageAndLoadData() {

        // A null cache directory means there is nowhere to read cached data from. The dialog
        // offers the memory card settings or a cancel that releases data and closes the splash.
        File path = mTotalMng.getDirectoryCached(SplActivity.this);

        if (path == null) {

            createFullDialog(
                    -1,
                    R.string.title_info,
                    R.string.title_settings,
                    R.string.title_cancel,
                    R.string.info_error_sdcard,
                    new CallbackIDB() {

                        @Override
                        public void onAction() {

                            // Cleared so that onResume runs the Play Services check again when the
                            // settings screen returns, and that check schedules the load again.
                            playServicesChecked = false;
                            delayStarted = false;

                            startActivityForResult(new Intent(
                                    Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
                        }

                    }, new CallbackIDB() {

                        @Override
                        public void onAction() {

                            onDestroyData();
                            finish();
                        }
                    }).show();

            return;

        }

        // Loads in order category data, favorites, saved tracks and playlists off the UI thread.
        // onPostExcute then leads to MainActivity, so the main screen opens only after the caches
        // are read.
        TaskDB mTaskLoadDataDB = new TaskDB(new IDBTaskListener() {

            @Override
            public void onPreExcute() {

            }

            @Override
            public void onDoInBackground() {

                // TYPE_FILTER_FAVORITE is the list that FavoriteFrag reads back with getListTracks.
                mTotalMng.readCategoryData(SplActivity.this);

                mTotalMng.readCached(SplActivity.this, TYPE_FILTER_FAVORITE);
                mTotalMng.readCached(SplActivity.this, TYPE_FILTER_SAVED);
                mTotalMng.readPlaylistCached(SplActivity.this);
            }

            @Override
            public void onPostExcute() {

                goToMainActivity();
            }

        });

        mTaskLoadDataDB.execute();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes Back so the splash cannot be left halfway through the check or the load.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
     * go to main
     */
    public void goToMainActivity() {

        // The progress is hidden and MainActivity opened only from the callback passed to
        // showIntertestial, not directly here.
        showIntertestial(new CallbackIDB() {

            @Override
            public void onAction() {

                splashProgress.setVisibility(View.INVISIBLE);

                startMainActivity();
            }
        });
    }

    private void startMainActivity() {

        Intent mIntent = new Intent(SplActivity.this, MainActivity.class);

        // An empty or null KEY_TYPES value is not forwarded, so MainActivity sees no extra at all.
        if (!StringUtils.isEmptyString(keyTypes)) {

            mIntent.putExtra("KEY_TYPES", keyTypes);
        }

        UtilsDirection.changeActivity(SplActivity.this,
                R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, mIntent);
    }

    private void scheduleLoad() {

        // delayStarted ensures only one delayed load is posted, even when onResume reaches this
        // again. Only a return from the storage settings clears it, for one more load.
        if (!delayStarted) {

            delayStarted = true;

            splashProgress.setVisibility(View.VISIBLE);

            // The 1000 here is a delay in milliseconds before the storage check and the data load.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    checkStorageAndLoadData();
                }
            }, 1000);
        }
    }

    private void checkPlayServices() {

        apiAvailability = GoogleApiAvailability.getInstance();

        try {

            // SUCCESS schedules the load. A user-resolvable code shows the Play Services dialog
            // instead. Any other code shows its error string as a toast and still schedules the
            // load.
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(SplActivity.this);

            if (resultCode == ConnectionResult.SUCCESS) {

                scheduleLoad();

                return;
            }

            if (apiAvailability.isUserResolvableError(resultCode)) {

                playServicesChecked = false;

                // The 1000 here is a request code, not a delay. The flag cleared above makes
                // onResume check again when the dialog's screen returns. A dismissed dialog does
                // not pause this activity, so loading then goes ahead, as for an unresolvable error.
                apiAvailability.showErrorDialogFragment(SplActivity.this, resultCode, 1000, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        scheduleLoad();
                    }
                });

                return;
            }

            // Loading goes on without Play Services when the error cannot be resolved.
            showToast(apiAvailability.getErrorString(resultCode));

            scheduleLoad();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
