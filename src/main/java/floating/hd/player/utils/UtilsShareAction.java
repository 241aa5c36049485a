/*
 * Opens a URL or starts an email through implicit intents.
 */
package floating.hd.player.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UtilsShareAction {

    public static void goToUrl(Activity mActivity, String url) {
        // ActivityNotFoundException is not caught here when no app can view the URL.
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Offers the mail apps (a mailto: ACTION_SENDTO) in a chooser.
     */
    public static void shareViaEmail(Activity mActivity, String to, String subject, String body) {
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mIntent.putExtra(Intent.EXTRA_TEXT, body);
        // With a null title the chooser uses its default title.
        mActivity.startActivity(Intent.createChooser(mIntent, null));
    }
}
