/*
 * Stand-in for the social sign-in SDK's UiLifecycleHelper: ties the sign-in service stand-in's
 * active session to a screen's lifecycle.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Forwarded a screen's lifecycle: keeps an active session and tells the callback of its state
 * changes while the screen is resumed.
 */
public class UiLifecycleHelper {

    private final Activity mActivity;

    private final Session.StatusCallback mCallback;

    /**
     * @param activity the screen's activity
     * @param callback told of the active session's state changes while the screen is resumed
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Makes a new active session if there is none.
     */
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is ignored, unlike the SDK, which first tries to restore the session
        // from it.
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session.Builder(mActivity).build());
        }
    }

    /**
     * Starts telling the callback of the active session's state changes.
     */
    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && mCallback != null) {
            session.addCallback(mCallback);
        }
    }

    /**
     * Stops telling the callback of the active session's state changes.
     */
    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && mCallback != null) {
            session.removeCallback(mCallback);
        }
    }

    /**
     * Does nothing: no sign-in screen is shown, so no result comes back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Does nothing: the session is kept in memory for the process.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Does nothing.
     */
    public void onDestroy() {
    }
}
