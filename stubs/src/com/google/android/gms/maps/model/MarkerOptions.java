/*
 * Stand-in for Google Play services' MarkerOptions: a plain description of a marker for the
 * GoogleMap stand-in.
 */
package com.google.android.gms.maps.model;

/**
 * Describes a marker to add to a map.
 */
public final class MarkerOptions {

    private LatLng mPosition;

    private String mTitle;

    /**
     * Makes options with no position, title or icon.
     */
    public MarkerOptions() {
    }

    /**
     * Sets where the marker stands.
     */
    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * Sets the marker's title.
     */
    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Sets the marker's image; nothing is shown, so it is not kept.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        // The icon is dropped here; Play services' MarkerOptions keeps it and returns it from
        // getIcon.
        return this;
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
