/*
 * Stand-in for Google Play services' Api: stands for one of the plain Play services stand-ins
 * that a GoogleApiClient is built for, and holds nothing.
 */
package com.google.android.gms.common.api;

/**
 * A Play services API that a {@link GoogleApiClient} can use.
 */
public final class Api {

    /**
     * @param name the API's name; not kept, as nothing reads it
     */
    public Api(String name) {
    }
}
