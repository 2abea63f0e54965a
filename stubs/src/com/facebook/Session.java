/*
 * Stand-in for the social sign-in SDK's Session: a plain sign-in service that opens a session
 * only for the account a test or run has set with setSignedInUser, as a device's signed-in
 * account would be; with none set, signing in is reported as cancelled.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.support.v4.app.Fragment;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign-in session. {@link #openForRead(OpenRequest)} moves it to OPENING at once; then, on the
 * main looper, to OPENED if an account is set with {@link #setSignedInUser(String, String)}, or
 * to CLOSED_LOGIN_FAILED with an exception if none is. Each state change is reported to the
 * session's callbacks on the main looper.
 */
public class Session {

    private static final String TAG = Session.class.getSimpleName();

    private static Session sActiveSession;

    private static String sSignedInUserId;

    private static String sSignedInUserName;

    private SessionState mState = SessionState.CREATED;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    private GraphUser mUser;

    private Session() {
    }

    /**
     * Sets the account that sessions sign in as, as a device's signed-in account would be.
     *
     * @param id the account's id on the social network, or null for no account (sign-in is then
     *            reported as cancelled)
     * @param name the account's display name
     */
    public static synchronized void setSignedInUser(String id, String name) {
        sSignedInUserId = id;
        sSignedInUserName = (id != null) ? name : null;
    }

    /**
     * Makes the session the active one.
     */
    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Returns the active session, or null.
     */
    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * Returns the session's state.
     */
    public synchronized SessionState getState() {
        return mState;
    }

    /**
     * Returns whether the session is signed in.
     */
    public boolean isOpened() {
        return getState().isOpened();
    }

    /**
     * Returns whether the session has ended.
     */
    public boolean isClosed() {
        return getState().isClosed();
    }

    /**
     * Signs in for reading. The request's callback is added to the session's callbacks.
     *
     * @throws UnsupportedOperationException if the session was opened before
     */
    public void openForRead(OpenRequest openRequest) {
        final GraphUser user;
        synchronized (Session.class) {
            user = (sSignedInUserId != null)
                    ? new SignedInUser(sSignedInUserId, sSignedInUserName) : null;
        }
        synchronized (this) {
            if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
                throw new UnsupportedOperationException(
                        "Session: an attempt was made to open an already opened session.");
            }
            if (openRequest != null) {
                addCallback(openRequest.mCallback);
            }
        }
        changeState(SessionState.OPENING, null);
        // Unlike the SDK, which starts a login activity or dialog here, the stub signs in as the
        // account set with setSignedInUser.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (Session.this) {
                    if (mState != SessionState.OPENING) {
                        // Closed while signing in.
                        return;
                    }
                    mUser = user;
                }
                if (user != null) {
                    changeState(SessionState.OPENED, null);
                } else {
                    changeState(SessionState.CLOSED_LOGIN_FAILED,
                            new Exception("Log in attempt was cancelled: no signed-in account"));
                }
            }
        });
    }

    /**
     * Signs out and forgets the sign-in; the session becomes CLOSED. Does nothing on a session
     * that has ended.
     */
    public void closeAndClearTokenInformation() {
        synchronized (this) {
            if (mState.isClosed()) {
                return;
            }
            mUser = null;
        }
        changeState(SessionState.CLOSED, null);
    }

    /**
     * Returns the signed-in account, or null if the session is not open.
     */
    synchronized GraphUser getUser() {
        return mState.isOpened() ? mUser : null;
    }

    synchronized void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    synchronized void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Sets the state and reports it to the callbacks on the main looper.
     */
    private void changeState(final SessionState state, final Exception exception) {
        final List<StatusCallback> callbacks;
        synchronized (this) {
            mState = state;
            callbacks = new ArrayList<StatusCallback>(mCallbacks);
        }
        Log.d(TAG, "Session state " + state);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, state, exception);
                }
            }
        });
    }

    /**
     * Builds a {@link Session}.
     */
    public static final class Builder {

        /**
         * @param context any context
         */
        public Builder(Context context) {
        }

        /**
         * Returns a new session in the CREATED state.
         */
        public Session build() {
            // Unlike the SDK's Session, which needs an application id, no id is needed here.
            return new Session();
        }
    }

    /**
     * What to ask for when signing in.
     */
    public static final class OpenRequest {

        private StatusCallback mCallback;

        /**
         * A request made from an activity.
         */
        public OpenRequest(Activity activity) {
        }

        /**
         * A request made from a fragment.
         */
        public OpenRequest(Fragment fragment) {
        }

        /**
         * Sets the read permissions asked for; the stand-in grants the public profile whatever
         * is asked.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            // The permissions are ignored, unlike the SDK, which keeps them and asks the user to
            // grant them.
            return this;
        }

        /**
         * Sets the callback told of the session's state changes.
         */
        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    /**
     * Told of a session's state changes.
     */
    public interface StatusCallback {

        /**
         * Called on the main thread after the session's state changed.
         *
         * @param session the session
         * @param state the new state
         * @param exception why signing in failed, or null
         */
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * The account set with {@link #setSignedInUser(String, String)}.
     */
    private static final class SignedInUser implements GraphUser {

        private final String mId;

        private final String mName;

        SignedInUser(String id, String name) {
            mId = id;
            mName = name;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mName;
        }
    }
}
