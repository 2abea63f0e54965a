package com.weldaza.fma.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.weldaza.fma.R;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one image in the background and tells its observers on the UI thread. Downloaded
 * files are kept in the {@link StorageManager} cache, so an image already fetched is read from
 * there.
 */
public class HttpImageAsync {

    private static final String TAG = HttpImageAsync.class.getSimpleName();

    private final List<ImageHttpAsyncObserverListener> observers =
            new ArrayList<ImageHttpAsyncObserverListener>();

    private Bitmap imageResponse;

    /**
     * Adds an observer told of the progress and the result of {@link #request(String)}.
     */
    public void addObserver(ImageHttpAsyncObserverListener observer) {
        // Observers added after the task finishes are not told; add them before request().
        observers.add(observer);
    }

    /**
     * Starts downloading the image at the URL; returns at once.
     */
    public void request(String url) {
        new DownloadTask().execute(url);
    }

    /**
     * Returns the downloaded image, or null before it is finished or after an error.
     */
    public Bitmap getImageResponse() {
        return imageResponse;
    }

    private class DownloadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                // The cache name is the MD5 of the URL in hex plus ".img", so the same URL maps to
                // the same file. toString(16) drops leading zeros, so names may be shorter than 32
                // digits.
                File file = StorageManager.getInstance().getCachedFile(
                        new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                                urls[0].getBytes("UTF-8"))).toString(16) + ".img");
                // A cached file is reused however old it is, so a changed image at the same URL is
                // not fetched again.
                if (!file.exists()) {
                    StorageManager.writeToFile(new URL(urls[0]).openStream(), file);
                }
                // Only 100 is ever reported, once the file is on disk and before decoding.
                publishProgress(100);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    // Not an image (or a cut download): dropped so a later request fetches again.
                    file.delete();
                }
                return bitmap;
            } catch (Exception e) {
                Log.w(TAG, "Image download failed: " + urls[0], e);
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            for (ImageHttpAsyncObserverListener observer : observers) {
                observer.modelInProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Set before observers are told, so getImageResponse() already returns it inside their
            // callbacks.
            imageResponse = bitmap;
            for (ImageHttpAsyncObserverListener observer : observers) {
                if (bitmap != null) {
                    observer.modelFinished(HttpImageAsync.this);
                } else {
                    observer.modelFinishedWithError(HttpImageAsync.this,
                            R.string.network_operation_error);
                }
            }
        }
    }
}
