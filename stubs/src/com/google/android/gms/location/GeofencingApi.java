/*
 * Stand-in for Google Play services' GeofencingApi: a plain in-memory register of the app's
 * geofences and the PendingIntent each one is to deliver; nothing watches the location.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers and removes geofences. The register is kept in memory for the process and can be
 * read with the static methods, so a test or run can see what the app watches and send the
 * PendingIntent of a geofence (see {@link GeofencingEvent}) as the platform would on a
 * transition.
 */
public class GeofencingApi {

    /** The registered geofences by request id, with the PendingIntent each delivers. */
    private static final Map<String, Registration> sRegistrations =
            new LinkedHashMap<String, Registration>();

    GeofencingApi() {
    }

    /**
     * Registers geofences, replacing any with the same request id.
     *
     * @param client a connected client
     * @param geofences the geofences
     * @param pendingIntent what is sent on their transitions
     * @return a successful result
     * @throws IllegalStateException if the client is not connected
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
            PendingIntent pendingIntent) {
        checkConnected(client);
        // There is no limit on the count and no location permission check here; Play services
        // rejects more than 100 geofences per app and throws SecurityException without fine
        // location permission.
        synchronized (sRegistrations) {
            for (Geofence geofence : geofences) {
                sRegistrations.put(geofence.getRequestId(),
                        new Registration(geofence, pendingIntent));
            }
        }
        // Always SUCCESS, unlike Play services, which gives an error status when geofencing is
        // unavailable.
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /**
     * Removes every geofence registered with the PendingIntent.
     *
     * @param client a connected client
     * @param pendingIntent the PendingIntent the geofences were added with
     * @return a successful result
     * @throws IllegalStateException if the client is not connected
     */
    public PendingResult<Status> removeGeofences(GoogleApiClient client,
            PendingIntent pendingIntent) {
        checkConnected(client);
        synchronized (sRegistrations) {
            List<String> removed = new ArrayList<String>();
            for (Map.Entry<String, Registration> entry : sRegistrations.entrySet()) {
                if (entry.getValue().pendingIntent.equals(pendingIntent)) {
                    removed.add(entry.getKey());
                }
            }
            for (String requestId : removed) {
                sRegistrations.remove(requestId);
            }
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /**
     * Returns the registered geofences, in the order they were added.
     */
    public static List<Geofence> getRegisteredGeofences() {
        synchronized (sRegistrations) {
            List<Geofence> geofences = new ArrayList<Geofence>();
            for (Registration registration : sRegistrations.values()) {
                geofences.add(registration.geofence);
            }
            return geofences;
        }
    }

    /**
     * Returns the registered geofence with the request id, or null.
     */
    public static Geofence getRegisteredGeofence(String requestId) {
        synchronized (sRegistrations) {
            Registration registration = sRegistrations.get(requestId);
            return registration != null ? registration.geofence : null;
        }
    }

    /**
     * Returns the PendingIntent the geofence with the request id delivers, or null if no such
     * geofence is registered.
     */
    public static PendingIntent getRegisteredPendingIntent(String requestId) {
        synchronized (sRegistrations) {
            Registration registration = sRegistrations.get(requestId);
            return registration != null ? registration.pendingIntent : null;
        }
    }

    /**
     * Forgets every registered geofence, e.g. between tests.
     */
    public static void clearRegisteredGeofences() {
        synchronized (sRegistrations) {
            sRegistrations.clear();
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static final class Registration {

        final Geofence geofence;

        final PendingIntent pendingIntent;

        Registration(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }
}
