/*
 * Buffers a stream into bytes, reads the image bounds, then decodes with a power-of-two sample
 * size.
 */
package floating.hd.player.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UtilsImageProcessing {

    /**
     * Decodes the stream, halving the image while it stays at least width by height, so the
     * bitmap comes out about that size without decoding the whole image in memory. Null when the
     * stream is not an image.
     */
    public static Bitmap decodePortraitBitmap(InputStream is, int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are kept because both the bounds pass and the decode pass read them, and a
            // stream cannot be read twice.
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled, and no bitmap is
            // made.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            int sampleSize = 1;
            // Example: a 2000 by 1500 image for 400 by 300 goes to 2 (1000x750), then to 4
            // (500x375). At 8 it would be 250 wide, under 400, so sampleSize stays 4.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
