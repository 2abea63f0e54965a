/*
 * Stand-in for Google Play services' CameraUpdateFactory: makes the plain CameraUpdate records
 * of the GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Returns a move that centers the camera on a point at a zoom level.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // Position and zoom are ignored here; in Play services this update moves the camera to
        // that point at that zoom.
        return new CameraUpdate();
    }
}
