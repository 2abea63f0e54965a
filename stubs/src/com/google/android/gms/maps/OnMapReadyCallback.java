/*
 * Stand-in for Google Play services' OnMapReadyCallback: receives the map of the plain
 * SupportMapFragment stand-in.
 */
package com.google.android.gms.maps;

/**
 * Receives a map once it can be used.
 */
public interface OnMapReadyCallback {

    /**
     * Called on the main thread with the map.
     */
    void onMapReady(GoogleMap map);
}
