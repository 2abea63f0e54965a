package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers geofences for the gym locations, fetching the locations from the server if needed.
 */
public class GeofenceRegistrationReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceRegistrationReceiver.class.getSimpleName();

    public static final String ACTION_GEOFENCE_REGISTER = Application.PACKAGE_NAME
            + ".GEOFENCE_REGISTER";

    /**
     * Lets a new fetch from this instance cancel one still in flight.
     */
    private AsyncGetLocationsRequest mAsyncGetLocationsRequest;

    /**
     * Does nothing for anonymous users or users without gym credentials. Cached locations are used
     * directly; an empty or missing cache triggers a server fetch first.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        CredentialsManager credentialsManager = CredentialsManager.getInstance(context
                .getApplicationContext());

        if (credentialsManager.isAnonymousUser() || credentialsManager.getGymCredentials() == null) {
            // there is not much use to do the rest the user is anonymous
            // or in prospect mode and we don't have a gym associated with
            // this user
            return;
        }

        // check if we have locations already, if not, ask the server to get it
        final List<Location> locations = credentialsManager.getLocations();
        if (locations == null || locations.size() == 0) {

            getLocationsFromServer(context, credentialsManager);

        } else {
            registerGeofence(context, locations);
        }
    }

    /**
     * Does nothing while geofencing is disabled. The work runs on a new thread because the removal
     * waits before subscribing.
     */
    public void registerGeofence(final Context context, final List<Location> locations) {

        CredentialsManager credMgr = CredentialsManager.getInstance(context);

        if (credMgr.isGeofenceEnabled()) {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    EngageGeoFence geoFence = EngageGeoFence.getInstance(context);

                    // first remove any existing geo-fence, those may or may not
                    // exist
                    geoFence.removeGeofenceAndWait();

                    // Old fences are removed first, so the new set replaces rather than adds to
                    // them.
                    geoFence.subscribeLocations(locations);
                }
            }).start();
        }
    }

    public void getLocationsFromServer(final Context context,
            final CredentialsManager credentialsManager) {

        if (mAsyncGetLocationsRequest != null) {
            mAsyncGetLocationsRequest.cancel();
        }

        mAsyncGetLocationsRequest = new AsyncGetLocationsRequest(TAG, credentialsManager);
        mAsyncGetLocationsRequest
                .execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetLocationsResponse>() {

                    @Override
                    public void onServerRequestTaskComplete(GetLocationsResponse response,
                            String taskTag) {

                        mAsyncGetLocationsRequest = null;

                        // A response without locations caches an empty list, so the next broadcast
                        // fetches again.
                        final ArrayList<Location> locations = new ArrayList<Location>();
                        if (response.getLocations() != null) {
                            locations.addAll(response.getLocations());
                        }

                        credentialsManager.setLocations(locations);

                        registerGeofence(context, locations);
                    }

                    @Override
                    public void onServerRequestTaskError(Exception exception, String taskTag) {

                        // don't do anything we can try again later
                        mAsyncGetLocationsRequest = null;
                    }
                });

    }

}
