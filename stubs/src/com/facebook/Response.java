/*
 * Stand-in for the social sign-in SDK's Response: the answer to a request of the sign-in service
 * stand-in; nothing reads it, so it holds nothing.
 */
package com.facebook;

/**
 * The answer to a {@link Request}.
 */
public class Response {

    /**
     * The error is dropped, unlike the SDK's Response, which keeps it for getError.
     */
    Response(String error) {
    }
}
