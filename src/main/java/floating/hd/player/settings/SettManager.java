/*
 * Static getters and setters over the default SharedPreferences. The setters use apply, so the
 * value can be read at once while the disk write happens in the background.
 */
package floating.hd.player.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public class SettManager implements SettConstants {

    public static void setOnline(Context mContext, boolean isOnline) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(KEY_ONLINE, isOnline).apply();
    }

    public static boolean getOnline(Context mContext) {
        // False until setOnline has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(KEY_ONLINE, false);
    }

    public static void setNumberOpenApp(Context mContext, int number) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(KEY_NUMBER_OPEN_APP, number).apply();
    }

    public static int getNumberOpenApp(Context mContext) {
        // 0 until setNumberOpenApp has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(KEY_NUMBER_OPEN_APP, 0);
    }
}
