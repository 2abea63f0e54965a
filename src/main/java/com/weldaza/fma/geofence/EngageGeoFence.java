package com.weldaza.fma.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Location;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows us to respond to location changes and make server calls based on location changes.
 * Kept as a singleton.
 * 
 */
public class EngageGeoFence implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
    
    /**
     * Default geofence radius, used when the gym settings give no self check-in radius.
     */
    private static final float STUDIO_PROXIMITY_RADIUS_METERS = 50f;
    private static final int REQUEST_CODE_GEO_FENCE_SERVICE = 170;

    private static EngageGeoFence instance;
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private List<Geofence> mGeofenceList;
    private PendingIntent pendingIntent;

    private EngageGeoFence(Context context) {
        mContext = context;
        // build GoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    
    /**
     * The context is replaced on every call, so the singleton always uses the most recently passed
     * context.
     */
    public static EngageGeoFence getInstance(Context context) {
        if (instance == null) {
            instance = new EngageGeoFence(context);
        }
        instance.mContext = context;
        return instance;
    }
    
    /**
     * The fence list is rebuilt on each call. The client connects only if at least one location
     * has coordinates. The fences are registered in onConnected, so a client that is already
     * connected does not register the new list.
     */
    public void subscribeLocations(List<Location> locations) {
        if (isGooglePlayServicesAvailable()) {
            mGeofenceList = new ArrayList<Geofence>();

            setupGeoFences(locations);

            if (!mGeofenceList.isEmpty() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }
    }

    private void setupGeoFences(List<Location> locations) {
        for (Location location : locations) {
            // Locations without both coordinates cannot form a circular region and are skipped.
            if (location.getLatitude() != null && location.getLongitude() != null) {
                mGeofenceList.add(getGeofenceFromLocation(location));
            }
        }
    }

    public Geofence getGeofenceFromLocation(Location location) {
        CredentialsManager credMgr = CredentialsManager.getInstance(mContext);
        float geofenceRadius = STUDIO_PROXIMITY_RADIUS_METERS;
        if(credMgr.getGymInfo() !=  null && credMgr.getGymInfo().getSettings() != null) {
            Integer radius = credMgr.getGymInfo().getSettings().getSelfCheckinRadius();
            if(radius != null) {
                // The integer radius from the gym settings overrides the default, in the same
                // meters unit.
                geofenceRadius = radius;
            }
        }
        return new Geofence.Builder()
                // set the request ID of this geofence
                .setRequestId(getLocationIdentifier(location))
                // watch entering and leaving this geofence
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(location.getLatitude(), location.getLongitude(), geofenceRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    public String getLocationIdentifier(Location location) {
        Integer locationID = location.getId();
        Integer siteID = location.getSiteId();
        // The request ID has the form "locationId-siteId", for example location 12 at site 345
        // gives "12-345". Both IDs must be non-null, or unboxing throws.
        return String.format("%1$d-%2$d", locationID.intValue(), siteID.intValue());
    }

    public void removeGeofence() {
        if(mGoogleApiClient.isConnected()) {
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,
                    getGeofencePendingIntent()).setResultCallback(this);
            // Disconnects right after requesting removal, so a later subscribeLocations will
            // connect again and re-register.
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Holds the client's monitor while removing the fences, then waits up to 5 seconds. Nothing
     * shown calls notify, so the wait normally lasts the full 5 seconds.
     */
    public void removeGeofenceAndWait() {
        synchronized(mGoogleApiClient) {
            try {
                removeGeofence();
                mGoogleApiClient.wait(5000);
            } catch (InterruptedException e) {
                Log.e(getClass().getSimpleName(), "Error waiting for thread", e);
            }
        }
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences.
     * Location Services issues the Intent inside this PendingIntent
     * whenever a geofence transition occurs for the current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Return the existing intent if it's not null.
        if (pendingIntent != null) {
            return pendingIntent;
        } else {
            Intent intent = new Intent(mContext, EngageGeoFenceService.class);
            // getService Generates the PendingIntent that will be sent to Location Services,
            // asking it to send future transitions back to this application class through the
            // getService method that sends an Intent.
            pendingIntent = PendingIntent.getService(mContext, REQUEST_CODE_GEO_FENCE_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationServices.GeofencingApi.addGeofences(
                mGoogleApiClient,
                // The geofences to monitor.
                mGeofenceList,
                // A PendingIntent that Location Services issues when a geofence transition occurs
                getGeofencePendingIntent()
        );
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(Status status) {
        //NO-OP
    }

    private boolean isGooglePlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        }
        return false;
    }
}
