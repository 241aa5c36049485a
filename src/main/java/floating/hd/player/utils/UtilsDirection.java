/*
 * Starts an activity with chosen enter and exit animations, and can finish the current one.
 */
package floating.hd.player.utils;

import android.app.Activity;
import android.content.Intent;

public class UtilsDirection {

    /**
     * Starts the intent with the given enter and exit animations, then finishes the activity when
     * isFinish is true.
     */
    public static void changeActivity(Activity mActivity, int animIn, int animOut, boolean isFinish, Intent mIntent) {
        mActivity.startActivity(mIntent);
        // Called right after startActivity so the animations apply to this transition.
        mActivity.overridePendingTransition(animIn, animOut);
        if (isFinish) {
            mActivity.finish();
        }
    }
}
