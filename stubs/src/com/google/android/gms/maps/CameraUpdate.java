/*
 * Stand-in for Google Play services' CameraUpdate: a camera move, which the map stand-in ignores.
 */
package com.google.android.gms.maps;

/**
 * A camera move.
 */
public final class CameraUpdate {
}
