/*
 * Stand-in for Google Play services' PendingResult: the already-known result of a call to a plain
 * Play services stand-in, handed to a callback on the main looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of a Play services call.
 *
 * @param <R> the result type
 */
public class PendingResult<R> {

    private final R mResult;

    /**
     * @param result the call's result
     */
    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Hands the result to the callback, posted to the main looper.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
