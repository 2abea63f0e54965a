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

    /**
     * @param statusCode 0 for success, another value for an error; not kept, as nothing reads it
     */
    public Status(int statusCode) {
    }
}
