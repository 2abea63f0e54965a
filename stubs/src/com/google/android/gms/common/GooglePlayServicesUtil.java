/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the plain stand-ins are always
 * present, so it always reports success.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Checks whether Play services can be used.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Returns {@link ConnectionResult#SUCCESS}: the stand-ins are always available.
     *
     * @param context any context
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
