/*
 * Stand-in for Google Play services' ConnectionResult: the result codes of the plain Play
 * services stand-ins.
 */
package com.google.android.gms.common;

/**
 * The outcome of connecting to Play services.
 */
public class ConnectionResult {

    /** Play services are present and the connection succeeded. */
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    /**
     * @param errorCode {@link #SUCCESS} or an error code
     */
    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Returns {@link #SUCCESS} or the error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
