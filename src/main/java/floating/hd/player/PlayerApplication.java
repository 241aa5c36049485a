/*
 * Application class with multidex support that starts OneSignal once per process and lazily builds
 * a single shared Google Analytics tracker.
 */
package floating.hd.player;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import floating.hd.player.constants.Constants;

public class PlayerApplication extends MultiDexApplication implements Constants {

    protected static final String TAG = PlayerApplication.class.getSimpleName();

    private Tracker defaultTracker;


    @Override
    public void onCreate() {
        super.onCreate();

        // This runs before any activity is created, so the push setup is in place for every
        // screen.
        OneSignal.startInit(this).init();
    }


    /**
     * Gets the default {@link Tracker} for this application.
     *
     * @return tracker
     */
    public synchronized Tracker getDefaultTracker() {
        // Because the method is synchronized, concurrent first calls still create only one
        // tracker.
        if (defaultTracker == null) {
            defaultTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_ANALYTICS_TRACKING_ID");
        }

        return defaultTracker;
    }

}
