/*
 * Reads the default display's size in pixels through the activity's window manager.
 */
package floating.hd.player.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class UtilsResolution {

    /**
     * The display's width and height in px.
     */
    public static int[] getDeviceResolution(Activity mActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Index 0 is the width and index 1 the height, and both follow the current orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
