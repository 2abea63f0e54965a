/*
 * Stand-in for Google Play services' LocationServices: the entry point of the plain in-memory
 * geofencing stand-in.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The location APIs of Play services.
 */
public final class LocationServices {

    /** The location API, to add to a GoogleApiClient. */
    public static final Api API = new Api("LocationServices.API");

    /** Registers the app's geofences (in memory). */
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
