/*
 * Formatting helpers for YoutubeObject's shown strings, plus a stream reader used by the API
 * client and the list parser. The formats use Locale.US, so digits and separators do not follow
 * the device's language.
 */
package com.youtubeplayer.youtubeapi.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class YoutubeUtils {

    /**
     * Milliseconds as "mm:ss" ("03:25"), or "h:mm:ss" ("1:02:03") from one hour on.
     */
    public static String getStringDuration(long duration) {
        // Only whole seconds count, so 3723999 ms also gives "1:02:03". Hours are not capped:
        // 90000000 ms gives "25:00:00".
        long totalSeconds = duration / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A count with thousands separators: "1,234,567".
     */
    public static String getViewCount(long viewCount) {
        return String.format(Locale.US, "%,d", viewCount);
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    static String readString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in chunks of 8192 bytes until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
