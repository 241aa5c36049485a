// Stand-in for the rate-me library: counts launches and the install time in preferences.
package com.androidsx.rateme;

import android.content.Context;
import android.content.SharedPreferences;

public class RateMeDialogTimer {

    private static final String PREF_NAME = "rate_me";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Counts one launch; the first call also keeps the install time.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_TIME)) {
            editor.putLong(KEY_INSTALL_TIME, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        editor.apply();
    }

    /**
     * True once at least the given days have gone by since the install and the app has been
     * launched at least the given number of times.
     */
    public static boolean shouldShowRateDialog(Context context, int days, int launches) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long installTime = prefs.getLong(KEY_INSTALL_TIME, System.currentTimeMillis());
        return prefs.getInt(KEY_LAUNCH_COUNT, 0) >= launches
                && System.currentTimeMillis() - installTime >= days * DAY_MS;
    }
}
