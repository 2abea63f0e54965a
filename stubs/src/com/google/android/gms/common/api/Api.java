/*
 * Stand-in for Google Play services' Api: names one of the plain Play services stand-ins that a
 * GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

/**
 * A Play services API that a {@link GoogleApiClient} can use.
 */
public final class Api {

    private final String mName;

    /**
     * @param name the API's name
     */
    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
