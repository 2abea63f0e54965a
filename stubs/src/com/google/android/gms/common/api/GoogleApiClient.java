/*
 * Stand-in for Google Play services' GoogleApiClient: a plain client of the in-process Play
 * services stand-ins whose connection always succeeds, reported on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection to Play services. {@link #connect()} succeeds: the client is marked connected and
 * the connection callbacks' onConnected is called on the main looper.
 */
public class GoogleApiClient {

    private final List<ConnectionCallbacks> mConnectionCallbacks;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mConnected;

    private boolean mConnecting;

    private final Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            synchronized (GoogleApiClient.this) {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
            }
            for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        mConnectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.mConnectionCallbacks);
    }

    /**
     * Connects; the callbacks' onConnected follows on the main looper. Does nothing if the client
     * is connected. While it is connecting, the connection is posted anew, so that one whose
     * message was dropped (a test's end clears the main looper) still completes.
     */
    public void connect() {
        synchronized (this) {
            if (mConnected) {
                return;
            }
            mConnecting = true;
        }
        mHandler.removeCallbacks(mConnectTask);
        mHandler.post(mConnectTask);
    }

    /**
     * Disconnects, also dropping a connection still on its way.
     */
    public void disconnect() {
        synchronized (this) {
            mConnecting = false;
            // Nothing here ever calls onConnectionSuspended, unlike Play services, which calls it
            // when a connection is lost.
            mConnected = false;
        }
        mHandler.removeCallbacks(mConnectTask);
    }

    /**
     * Returns whether the client is connected.
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Builds a {@link GoogleApiClient}.
     */
    public static final class Builder {

        private final List<ConnectionCallbacks> mConnectionCallbacks =
                new ArrayList<ConnectionCallbacks>();

        /**
         * @param context any context
         */
        public Builder(Context context) {
        }

        /**
         * Adds an API the client will use; the stand-ins serve every API, so this changes
         * nothing.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Adds callbacks told when the client connects.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * Adds a listener told when connecting fails, which with the stand-ins it does not.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Returns the client, not yet connected.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    /**
     * Told when the client connects or its connection is suspended.
     */
    public interface ConnectionCallbacks {

        /**
         * Called on the main thread once the client is connected.
         *
         * @param connectionHint extra data, null here
         */
        void onConnected(Bundle connectionHint);

        /**
         * Called when the connection is suspended.
         *
         * @param cause why it was suspended
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Told when connecting fails.
     */
    public interface OnConnectionFailedListener {

        /**
         * Called with the reason connecting failed.
         */
        void onConnectionFailed(ConnectionResult result);
    }
}
