/*
 * Stand-in for Google Play services' ResultCallback: receives the result of a call to a plain
 * Play services stand-in.
 */
package com.google.android.gms.common.api;

/**
 * Receives the result of a {@link PendingResult}.
 *
 * @param <R> the result type
 */
public interface ResultCallback<R> {

    /**
     * Called on the main thread with the result.
     */
    void onResult(R result);
}
