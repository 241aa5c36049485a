/*
 * Static debug switch: d forwards to Log.d only after setDebug(true), since debug starts false.
 */
package floating.hd.player.utils;

import android.util.Log;

/**
 * Debug log that writes only while debug is on.
 */
public class LogDB {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
