/*
 * Stand-in for Google Play services' SupportMapFragment: a plain fragment that shows an empty
 * map-colored view (nothing is rendered) and hands out a GoogleMap that records markers.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment holding a map. Its view is a plain colored area; the {@link GoogleMap} it hands out
 * records what the app puts on it.
 */
public class SupportMapFragment extends Fragment {

    /** Color of the empty map area. */
    private static final int MAP_BACKGROUND_COLOR = 0xFFE5E3DF;

    private final GoogleMap mMap = new GoogleMap();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns a new map fragment.
     */
    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A blank colored view, where Play services' fragment shows a rendered map.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND_COLOR);
        return view;
    }

    /**
     * Hands the fragment's map to the callback, posted to the main looper. Every call hands out
     * the same map.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
