/*
 * Reads and writes two booleans in a private SharedPreferences file. Each call looks the file up
 * again through the given Context, so any Context of the app sees the same values.
 */
package com.youtubeplayer.youtubeapi.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's repeat and shuffle switches, kept in the library's own preferences. Both are off
 * until set.
 */
public class YoutubeSettingManager {
    private static final String PREFERENCES_NAME = "youtube_player_setting";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_SHUFFLE = "shuffle";

    private static SharedPreferences getPreferences(Context mContext) {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getRepeat(Context mContext) {
        return getPreferences(mContext).getBoolean(KEY_REPEAT, false);
    }

    public static void setRepeat(Context mContext, boolean isRepeat) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // getRepeat call right after this sees the new value.
        getPreferences(mContext).edit().putBoolean(KEY_REPEAT, isRepeat).apply();
    }

    public static boolean getShuffle(Context mContext) {
        return getPreferences(mContext).getBoolean(KEY_SHUFFLE, false);
    }

    public static void setShuffle(Context mContext, boolean isShuffle) {
        getPreferences(mContext).edit().putBoolean(KEY_SHUFFLE, isShuffle).apply();
    }
}
