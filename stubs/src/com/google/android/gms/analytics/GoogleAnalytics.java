/*
 * Stand-in for Google Play services' GoogleAnalytics: a plain no-op analytics entry point that
 * hands out in-memory trackers and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The analytics entry point of the app; one per process.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /**
     * Returns the process's analytics instance.
     *
     * @param context any context
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Returns a new tracker configured by an XML resource.
     *
     * @param configResId the tracker's configuration resource
     */
    public Tracker newTracker(int configResId) {
        // The resource is ignored; Play services configures the tracker from it.
        return new Tracker();
    }
}
