/*
 * Stand-in for Google Play services' UiSettings: the plain in-memory gesture and control settings
 * of the GoogleMap stand-in.
 */
package com.google.android.gms.maps;

/**
 * The gestures and controls a map allows. All are on at first.
 */
public final class UiSettings {

    private boolean mScrollGesturesEnabled = true;

    private boolean mZoomGesturesEnabled = true;

    private boolean mTiltGesturesEnabled = true;

    private boolean mCompassEnabled = true;

    private boolean mRotateGesturesEnabled = true;

    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    /**
     * Allows or forbids panning by dragging.
     */
    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    /**
     * Returns whether panning by dragging is allowed.
     */
    public boolean isScrollGesturesEnabled() {
        return mScrollGesturesEnabled;
    }

    /**
     * Allows or forbids zooming by gestures.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }

    /**
     * Returns whether zooming by gestures is allowed.
     */
    public boolean isZoomGesturesEnabled() {
        return mZoomGesturesEnabled;
    }

    /**
     * Allows or forbids tilting by gestures.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    /**
     * Returns whether tilting by gestures is allowed.
     */
    public boolean isTiltGesturesEnabled() {
        return mTiltGesturesEnabled;
    }

    /**
     * Shows or hides the compass.
     */
    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    /**
     * Returns whether the compass is shown.
     */
    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    /**
     * Allows or forbids rotating by gestures.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    /**
     * Returns whether rotating by gestures is allowed.
     */
    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }

    /**
     * Shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    /**
     * Returns whether the zoom buttons are shown.
     */
    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
