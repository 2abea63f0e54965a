/*
 * Stand-in for Google Play services' BitmapDescriptor: a plain holder of a marker image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image, made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Returns the image.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
