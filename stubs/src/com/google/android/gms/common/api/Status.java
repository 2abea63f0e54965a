/*
 * Stand-in for Google Play services' Status: the result of a call to a plain Play services
 * stand-in.
 */
package com.google.android.gms.common.api;

/**
 * The outcome of a Play services call.
 */
public final class Status {

    /** A successful call. */
    public static final Status SUCCESS = new Status(0);

    private final int mStatusCode;

    /**
     * @param statusCode 0 for success, another value for an error
     */
    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Returns 0 for success, another value for an error.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns whether the call succeeded.
     */
    public boolean isSuccess() {
        return mStatusCode == 0;
    }
}
