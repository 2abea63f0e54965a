/*
 * Stand-in for Google Play services' analytics Tracker: a plain no-op tracker that sends nothing.
 */
package com.google.android.gms.analytics;

/**
 * An analytics tracker, made by {@link GoogleAnalytics#newTracker(int)}; it sends nothing.
 */
public class Tracker {

    Tracker() {
    }
}
