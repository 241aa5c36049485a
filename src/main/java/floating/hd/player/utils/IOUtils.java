/*
 * Reads and writes whole text files as UTF-8, and picks a cache folder. Both reads go through
 * readAll, which drains a stream in 4096-char chunks into one string and always closes the reader.
 * Failures print a stack trace instead of throwing, so a read failure shows up only as null and a
 * write failure not at all.
 */
package floating.hd.player.utils;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Plain UTF-8 text I/O on files and assets.
 */
public class IOUtils {

    /**
     * The named folder in the external cache dir when the external storage is mounted, else in
     * the internal cache dir. The folder is not created here.
     */
    public static File getDiskCacheDir(Context mContext, String name) {
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = mContext.getExternalCacheDir();
        } else {
            cacheDir = mContext.getCacheDir();
        }
        return new File(cacheDir, name);
    }

    /**
     * Replaces the file's content with the text. A failure is only logged.
     */
    public static void writeString(String dirPath, String fileName, String text) {
        Writer writer = null;
        try {
            // FileOutputStream truncates an existing file, and the folder at dirPath must already
            // exist.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dirPath, fileName)), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing flushes the writer's buffer, so a failed close can leave the text not fully
            // written.
            close(writer);
        }
    }

    /**
     * The file's content, or null when it is missing or cannot be read.
     */
    public static String readString(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        // A missing path or a directory gives null without an exception.
        if (!file.isFile()) return null;
        try {
            // The stream is closed inside readAll, through the reader that wraps it.
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The asset's content, or null when it is missing or cannot be read.
     */
    public static String readStringFromAssets(Context mContext, String path) {
        try {
            return readAll(mContext.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            // read returns -1 only at the end, and each chunk of n chars is appended.
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } finally {
            close(reader);
        }
    }

    /**
     * Null is skipped, so a writer that never opened can be passed.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
