/*
 * Checks network and storage state, and hides the soft keyboard.
 */
package floating.hd.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utilsapp {

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the external storage is mounted.
     */
    public static boolean hasSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void hiddenVirtualKeyboard(Context mContext, View mView) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token. Flags 0 hide the keyboard whether it was opened
        // explicitly or implicitly.
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }
}
