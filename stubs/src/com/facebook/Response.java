/*
 * Stand-in for the social sign-in SDK's Response: the answer to a request of the sign-in service
 * stand-in.
 */
package com.facebook;

/**
 * The answer to a {@link Request}.
 */
public class Response {

    private final String mError;

    Response(String error) {
        mError = error;
    }

    /**
     * Returns why the request failed, or null if it succeeded.
     */
    public String getError() {
        return mError;
    }
}
