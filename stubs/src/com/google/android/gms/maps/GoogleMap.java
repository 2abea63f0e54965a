/*
 * Stand-in for Google Play services' GoogleMap: a plain in-memory map that records its markers;
 * camera moves are ignored and nothing is rendered.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map, handed out by {@link SupportMapFragment#getMapAsync(OnMapReadyCallback)}.
 */
public class GoogleMap {

    private final UiSettings mUiSettings = new UiSettings();

    private final List<Marker> mMarkers = new ArrayList<Marker>();


    GoogleMap() {
    }

    /**
     * Returns the map's gesture and control settings.
     */
    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        mMarkers.clear();
    }

    /**
     * Adds a marker.
     *
     * @return the added marker
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Moves the camera; nothing is shown, so this does nothing.
     */
    public void animateCamera(CameraUpdate update) {
    }

    /**
     * Returns the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        // Play services' GoogleMap has no such getter; here it hands out a copy of the marker
        // list.
        return new ArrayList<Marker>(mMarkers);
    }

}
