/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent: plain no-op analytics that sends nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Analytics that sends nothing.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    /**
     * Starts analytics for the app; sends nothing.
     */
    public static void init(Context context, String apiKey) {
    }

    /**
     * Whether crashes would be reported; nothing is reported.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    /**
     * Logs an event; nothing is sent.
     */
    public static void logEvent(String eventName, Map<String, String> parameters) {
    }
}
