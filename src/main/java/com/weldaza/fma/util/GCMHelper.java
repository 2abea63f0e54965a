package com.weldaza.fma.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGcmRegisterDeviceRequest;
import com.weldaza.fma.server.api.json.AsyncGcmUnRegisterDeviceRequest;

/**
 * Registers the device for push messages: obtains a registration id from the push service, keeps
 * it in the {@link Application#APPLICATION_PREFS_NAME} preferences together with the app version
 * that obtained it, and registers or unregisters that id with the app's JSON server for the
 * current gym.
 */
public class GCMHelper {

    private static final String TAG = GCMHelper.class.getSimpleName();

    private static final String PROPERTY_REG_ID = "gcm_registration_id";

    private static final String PROPERTY_APP_VERSION = "gcm_app_version";

    /**
     * Registers the device for push messages of the current gym.
     *
     * @param context any context
     * @param clientID the id of the logged-in client, or "" when nobody is logged in
     * @param force true when the user has just switched notifications on (the preference is not
     *            stored yet), false to register only when the notifications preference is on
     */
    public static void registerDevice(Context context, final String clientID, boolean force) {
        // The application context keeps the task from holding an Activity, and getGymId finds a
        // gym only on the Application itself.
        final Context appContext = context.getApplicationContext();
        if (!force && !isNotificationEnabled(appContext)) {
            Log.d(TAG, "Notifications are off, device not registered");
            return;
        }
        // Without a gym the push registration still runs and is stored, but the server is not
        // told.
        final String gymId = getGymId(appContext);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String registrationId = getRegistrationId(appContext);
                // "" also covers an id stored by another app version; a current stored id skips
                // the network call.
                if (registrationId.length() == 0) {
                    try {
                        registrationId = GoogleCloudMessaging.getInstance(appContext)
                                .register(ApplicationConstants.GCM_PROJECT_ID);
                        // Stored with the current app version, so getRegistrationId accepts it
                        // until the next update.
                        storeRegistrationId(appContext, registrationId);
                    } catch (Exception e) {
                        Log.w(TAG, "Push registration failed", e);
                        // Null marks the failure; onPostExecute then sends nothing.
                        registrationId = null;
                    }
                }
                return registrationId;
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (registrationId == null || registrationId.length() == 0 || gymId == null) {
                    return;
                }
                AsyncGcmRegisterDeviceRequest.getAsyncGcmRegisterDeviceRequest(TAG, gymId,
                        (clientID != null) ? clientID : "", registrationId)
                        .execute(new LoggingListener());
            }
        }.execute();
    }

    /**
     * Unregisters the device from the push service and from the current gym's messages, and
     * forgets the stored registration id.
     */
    public static void unregisterDevice(Context context) {
        final Context appContext = context.getApplicationContext();
        // Both are read before the task runs, because doInBackground removes the stored id that
        // the server request still needs.
        final String gymId = getGymId(appContext);
        final String registrationId = getRegistrationId(appContext);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A failure here is only logged: the local id is still removed and the server
                    // is still told.
                    GoogleCloudMessaging.getInstance(appContext).unregister();
                } catch (Exception e) {
                    Log.w(TAG, "Push unregistration failed", e);
                }
                storeRegistrationId(appContext, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // "" also means the id came from another app version, so the server is not asked
                // to drop it.
                if (registrationId.length() == 0 || gymId == null) {
                    return;
                }
                AsyncGcmUnRegisterDeviceRequest.getAsyncGcmUnRegisterDeviceRequest(TAG, gymId,
                        registrationId).execute(new LoggingListener());
            }
        }.execute();
    }

    /**
     * Returns the stored registration id.
     *
     * @return the id, or "" when the device is not registered or was registered by another app
     *         version (the push service may change ids on updates, so it must register again)
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // A missing version reads as Integer.MIN_VALUE and so differs from any ordinary version
        // number.
        if (registrationId.length() > 0
                && prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE)
                        != Application.APP_VERSION_NUMBER) {
            Log.d(TAG, "App version changed, registration id dropped");
            registrationId = "";
        }
        return registrationId;
    }

    private static void storeRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (registrationId == null) {
            editor.remove(PROPERTY_REG_ID);
            editor.remove(PROPERTY_APP_VERSION);
        } else {
            editor.putString(PROPERTY_REG_ID, registrationId);
            editor.putInt(PROPERTY_APP_VERSION, Application.APP_VERSION_NUMBER);
        }
        // commit() writes synchronously; both callers run it in doInBackground, off the UI thread.
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Application.APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    private static boolean isNotificationEnabled(Context context) {
        // The preference defaults to off: until the user switches it on, only a forced call
        // registers.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.preference_key_notification), false);
    }

    private static String getGymId(Context appContext) {
        // Any other Context gives no gym, so no server request is sent.
        if (appContext instanceof Application) {
            CredentialsManager credentialsManager =
                    ((Application) appContext).getCredentialsManager();
            if (credentialsManager != null) {
                return credentialsManager.getGymId();
            }
        }
        return null;
    }

    /**
     * The server's answer changes nothing on the device, so it is only logged.
     */
    private static class LoggingListener
            implements AsyncServerRequestTask.ServerRequestTaskListener<Boolean> {

        @Override
        public void onServerRequestTaskComplete(Boolean success, String tag) {
            Log.d(TAG, "Push registration sent to the server, success=" + success);
        }

        @Override
        public void onServerRequestTaskError(Exception exception, String tag) {
            Log.w(TAG, "Push registration not sent to the server", exception);
        }
    }
}
