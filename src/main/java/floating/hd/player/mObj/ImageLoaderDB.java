/*
 * Downloader subclass that only passes the context to BaseImageDownloader and overrides nothing.
 */
package floating.hd.player.mObj;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader of the image loader: assets://, file:// and http(s) URIs are read by the base
 * class.
 */
public class ImageLoaderDB extends BaseImageDownloader {

    public ImageLoaderDB(Context context) {
        super(context);
    }
}
