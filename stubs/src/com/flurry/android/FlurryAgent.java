/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent: plain no-op analytics that sends nothing
 * and keeps the last logged events in memory.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Analytics: records events in memory only.
 */
public final class FlurryAgent {

    /** Most events kept. */
    private static final int MAX_EVENTS = 100;

    private static final LinkedList<Event> sEvents = new LinkedList<Event>();

    private FlurryAgent() {
    }

    /**
     * Starts analytics for the app; sends nothing.
     *
     * @param context any context
     * @param apiKey the app's key
     */
    public static void init(Context context, String apiKey) {
    }

    /**
     * Whether crashes would be reported; nothing is reported.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    /**
     * Records an event in memory.
     *
     * @param eventName the event
     * @param parameters its parameters, may be null
     */
    public static void logEvent(String eventName, Map<String, String> parameters) {
        Map<String, String> copy = (parameters != null)
                ? new HashMap<String, String>(parameters) : new HashMap<String, String>();
        synchronized (sEvents) {
            sEvents.add(new Event(eventName, Collections.unmodifiableMap(copy)));
            if (sEvents.size() > MAX_EVENTS) {
                sEvents.removeFirst();
            }
        }
    }

    /**
     * Returns the last logged events (up to 100), oldest first.
     */
    public static List<Event> getLoggedEvents() {
        synchronized (sEvents) {
            return new ArrayList<Event>(sEvents);
        }
    }

    /**
     * A logged event.
     */
    public static final class Event {

        /** The event's name. */
        public final String name;

        /** The event's parameters. */
        public final Map<String, String> parameters;

        Event(String name, Map<String, String> parameters) {
            this.name = name;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return name + parameters;
        }
    }
}
