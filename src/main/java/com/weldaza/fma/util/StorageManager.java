package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A Utility Class to manage storage of certain items such as images
 *
 */
public class StorageManager {

    /**
     * Single process-wide instance; the first context passed to buildInstance is kept for good.
     */
    private static StorageManager instance;
    private Context ctx;

    private StorageManager(Context context) {
        ctx = context;
    }

    /**
     * Later calls ignore their context and return the existing instance.
     */
    public static StorageManager buildInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }

        return instance;
    }

    /**
     * Returns null until buildInstance has been called once.
     */
    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * Returns a file object for cache folder
     */
    public File getCacheDir() {
        // Without a context, falls back to a fixed external storage path.
        return ctx == null ?  new File("/sdcard") : ctx.getCacheDir();
    }

    /**
     * Get a cached file object identified by the filename.
     * Even if the file does not exist this call will return
     * the handle to the file
     * @param fileName the file name to identify the cached file
     * @return the file object for the cached file
     */
    public synchronized File getCachedFile(String fileName) {
        // The name is appended after a slash without checks, so a name containing path separators
        // points into subfolders.
        File file = new File(getCacheDir().getAbsolutePath() + "/" + fileName);
        return file;
    }

    /**
     * Write the contents of the input stream into the
     * file
     * @param in the input stream
     * @param outputFile the file to which write it to
     */
    public static void writeToFile(InputStream in, File outputFile) {
        // Copies one byte per read and write call; both streams are closed only on success, and an
        // IOException is logged, not rethrown.
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            int value;
            while ((value = in.read()) != -1) {
                out.write(value);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("Fitness", "Cannot write to file " + outputFile.getAbsolutePath());
        }
    }

    /**
     * Writes the bitmap as PNG; quality 100 is ignored for PNG, which is lossless. Null bitmap or
     * file does nothing.
     */
    public static void writeImageToFile(Bitmap bm, File outputFile) {
        if (bm != null && outputFile != null) {
            try {
                FileOutputStream out = new FileOutputStream(outputFile);
                boolean success = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                if (!success) {
                    Log.i("Fitness", "Error while compressing a bitmap");
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
