/*
 * A null-or-empty check and UTF-8 URL encoding for strings.
 */
package floating.hd.player.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * URL-encodes the text as UTF-8, e.g. "a b" gives "a+b".
     */
    public static String urlEncodeString(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding throws, the text comes back unchanged.
        return str;
    }
}
