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
}
