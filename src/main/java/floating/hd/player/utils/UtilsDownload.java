/*
 * Opens an HTTP GET with 15 second connect and read timeouts and returns the body stream on a 200
 * answer.
 */
package floating.hd.player.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilsDownload {

    /**
     * In milliseconds.
     */
    public static final int TIMEOUT = 15000;

    /**
     * GETs the URL and returns the body's stream, which the caller closes; null when the request
     * fails or does not answer 200.
     */
    public static InputStream download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request. Any other code, for example 404, disconnects and
            // returns null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
