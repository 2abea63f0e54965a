/*
 * Stand-in for Google Play services' LatLng: a plain latitude/longitude pair.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public final class LatLng {

    /** Latitude in degrees. */
    public final double latitude;

    /** Longitude in degrees. */
    public final double longitude;

    /**
     * @param latitude latitude in degrees
     * @param longitude longitude in degrees
     */
    public LatLng(double latitude, double longitude) {
        // Stored as given; Play services' LatLng clamps latitude to [-90, 90] and wraps longitude
        // into [-180, 180).
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
