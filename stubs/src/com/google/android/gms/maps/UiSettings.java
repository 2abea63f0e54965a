/*
 * Stand-in for Google Play services' UiSettings: the gesture and control settings of the
 * GoogleMap stand-in, whose setters do nothing as nothing is shown.
 */
package com.google.android.gms.maps;

/**
 * The gestures and controls a map allows. Nothing is shown, so setting them does nothing.
 */
public final class UiSettings {

    UiSettings() {
    }

    /**
     * Allows or forbids panning by dragging.
     */
    public void setScrollGesturesEnabled(boolean enabled) {
    }

    /**
     * Allows or forbids zooming by gestures.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
    }

    /**
     * Allows or forbids tilting by gestures.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
    }

    /**
     * Shows or hides the compass.
     */
    public void setCompassEnabled(boolean enabled) {
    }

    /**
     * Allows or forbids rotating by gestures.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    /**
     * Shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
