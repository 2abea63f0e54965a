/*
 * Stand-in for the social sign-in SDK's Request: asks the sign-in service stand-in for the
 * session's signed-in account.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * A request about the signed-in account.
 */
public class Request {

    private final Session mSession;

    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    /**
     * Returns a request for the session's signed-in account ("me").
     *
     * @param session the session, which should be open
     * @param callback told of the account
     */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Runs the requests; each callback is told on the main looper, with the account if the
     * request's session is open, or with null if not.
     */
    public static void executeBatchAsync(Request... requests) {
        // Unlike the SDK, which sends the batch to the Graph API over the network, this stub
        // answers from the session's account without any request.
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GraphUser user = (request.mSession != null) ? request.mSession.getUser() : null;
                    Response response = new Response(
                            (user != null) ? null : "The session is not open");
                    if (request.mCallback != null) {
                        request.mCallback.onCompleted(user, response);
                    }
                }
            });
        }
    }

    /**
     * Told of the account a "me" request got.
     */
    public interface GraphUserCallback {

        /**
         * Called on the main thread.
         *
         * @param user the account, or null if the request failed
         * @param response the answer
         */
        void onCompleted(GraphUser user, Response response);
    }
}
