/*
 * Stand-in for the social sign-in SDK's GraphUser: the signed-in account handed out by the
 * sign-in service stand-in (com.facebook.Session).
 */
package com.facebook.model;

/**
 * A user of the social network.
 */
public interface GraphUser {

    /**
     * Returns the user's id on the social network.
     */
    String getId();

    /**
     * Returns the user's display name.
     */
    String getName();
}
