/*
 * Stand-in for Google Play services' BitmapDescriptor: a marker image; nothing is shown, so the
 * bitmap is not kept.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image, made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

    BitmapDescriptor(Bitmap bitmap) {
    }
}
