/*
 * The flag starts false, so nothing is written until setDebug(true) is called, and it is static,
 * shared by every caller of d.
 */
package com.youtubeplayer.youtubeapi.utils;

import android.util.Log;

/**
 * The library's debug log: writes only while debug is on.
 */
public class YoutubeLog {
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
