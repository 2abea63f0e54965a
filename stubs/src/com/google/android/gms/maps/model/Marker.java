/*
 * Stand-in for Google Play services' Marker: a plain record of a marker on the GoogleMap
 * stand-in.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map, made by GoogleMap.addMarker.
 */
public final class Marker {

    private final LatLng mPosition;

    private final String mTitle;

    /**
     * Makes a marker as the options describe it.
     */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    /**
     * Returns where the marker stands.
     */
    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * Returns the marker's title.
     */
    public String getTitle() {
        return mTitle;
    }
}
