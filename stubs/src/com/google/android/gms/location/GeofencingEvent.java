/*
 * Stand-in for Google Play services' GeofencingEvent: reads a geofence transition from the
 * extras of the intent that the geofence's PendingIntent delivers.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A geofence transition, read from the intent that the PendingIntent given to
 * {@link GeofencingApi#addGeofences} delivers. To deliver one as the platform would, send that
 * PendingIntent (see {@link GeofencingApi#getRegisteredPendingIntent(String)}) with a fill-in
 * intent holding {@link #EXTRA_TRANSITION} and {@link #EXTRA_GEOFENCE_IDS}, or
 * {@link #EXTRA_ERROR_CODE} for an error.
 */
public final class GeofencingEvent {

    /** Int extra: the transition, Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT. */
    public static final String EXTRA_TRANSITION =
            "com.google.android.gms.location.EXTRA_TRANSITION";

    /** String array extra: the request ids of the geofences that triggered. */
    public static final String EXTRA_GEOFENCE_IDS =
            "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";

    /** Int extra: an error code; when present the event has an error. */
    public static final String EXTRA_ERROR_CODE =
            "com.google.android.gms.location.EXTRA_ERROR_CODE";

    private static final int NO_ERROR = -1;

    private final int mErrorCode;

    private final int mTransition;

    private final List<Geofence> mTriggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        mErrorCode = errorCode;
        mTransition = transition;
        mTriggeringGeofences = triggeringGeofences;
    }

    /**
     * Reads the event from a delivered intent.
     *
     * @return the event, or null for a null intent
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, NO_ERROR);
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        List<Geofence> geofences = new ArrayList<Geofence>();
        if (ids != null) {
            for (String id : ids) {
                Geofence geofence = GeofencingApi.getRegisteredGeofence(id);
                if (geofence != null) {
                    geofences.add(geofence);
                }
            }
        }
        return new GeofencingEvent(errorCode, transition,
                Collections.unmodifiableList(geofences));
    }

    /**
     * Returns whether the event reports an error instead of a transition.
     */
    public boolean hasError() {
        return mErrorCode != NO_ERROR;
    }

    /**
     * Returns the error code, or -1 if there is no error.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 if the event has none.
     */
    public int getGeofenceTransition() {
        return mTransition;
    }

    /**
     * Returns the registered geofences whose ids the event names.
     */
    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }
}
