/*
 * Stand-in for Google Play services' GoogleCloudMessaging: a plain push registration that hands
 * out a registration id derived from the package name and sender ids; no messages arrive.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Registers the app for push messages. The registration id is "reg-" followed by a name-based
 * UUID of the package name and the sender ids, so the same app and senders always get the same
 * id.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private final String mPackageName;

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    /**
     * Returns the process's instance.
     *
     * @param context any context of the app
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Registers the app for messages from the senders.
     *
     * @param senderIds the project ids allowed to send messages
     * @return the registration id
     * @throws IOException never here; a real registration fails with it when the service cannot
     *             be reached
     * @throws IllegalArgumentException if no sender id is given
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder name = new StringBuilder(mPackageName);
        for (String senderId : senderIds) {
            name.append(':').append(senderId);
        }
        // Unlike Play services, which gets the id from its servers, the id is made locally:
        // package "a.b" with senders "1", "2" hashes "a.b:1:2".
        return "reg-"
                + UUID.nameUUIDFromBytes(name.toString().getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Unregisters the app. No messages are sent by the stand-in, so there is nothing to stop; a
     * later {@link #register(String...)} gives the same id again.
     *
     * @throws IOException never here; a real unregistration fails with it when the service cannot
     *             be reached
     */
    public void unregister() throws IOException {
    }
}
