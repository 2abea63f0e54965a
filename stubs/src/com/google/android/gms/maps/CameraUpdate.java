/*
 * Stand-in for Google Play services' CameraUpdate: a plain record of a camera move for the
 * GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {

    private final LatLng mTarget;

    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /**
     * Returns the point the camera moves to.
     */
    public LatLng getTarget() {
        return mTarget;
    }

    /**
     * Returns the zoom level the camera moves to.
     */
    public float getZoom() {
        return mZoom;
    }
}
