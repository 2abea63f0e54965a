/*
 * Stand-in for the social sign-in SDK's SessionState: the states of the sign-in service
 * stand-in's Session.
 */
package com.facebook;

/**
 * The state of a {@link Session}.
 */
public enum SessionState {

    /** Made, not opened, no saved sign-in. */
    CREATED(false, false),

    /** Made with a saved sign-in, so it opens without asking the user. */
    CREATED_TOKEN_LOADED(false, false),

    /** Asking the user to sign in. */
    OPENING(false, false),

    /** Signed in. */
    OPENED(true, false),

    /** Signing in failed or was cancelled. */
    CLOSED_LOGIN_FAILED(false, true),

    /** Signed out. */
    CLOSED(false, true);

    private final boolean mOpened;

    private final boolean mClosed;

    SessionState(boolean opened, boolean closed) {
        mOpened = opened;
        mClosed = closed;
    }

    /**
     * Returns whether the session is signed in.
     */
    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Returns whether the session has ended, by failing to sign in or by signing out.
     */
    public boolean isClosed() {
        return mClosed;
    }
}
