package com.weldaza.fma.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Service used to determine whether or not a check-in event should be triggered.
 * On entering a studio geofence, an alarm is registered for each of the client's
 * upcoming classes that have not been signed in yet.
 */
public class EngageGeoFenceService extends IntentService {

    private static final String TAG = EngageGeoFenceService.class.getSimpleName();
    /**
     * 2 h = 1000 ms × 60 × 60 × 2 = 7,200,000 ms.
     */
    private static final int VISIT_MILLIS_BEFORE_STARTS = 1000 * 60 * 60 * 2; // 2 hours before start time
    private AsyncGetClientScheduleRequest mGetClientScheduleRequest;

    public EngageGeoFenceService() {
        super(EngageGeoFenceService.class.getSimpleName());
    }

    // Used to perform long, asynchronous work on a separate worker thread.
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on a worker thread and may stop once it returns. The schedule
        // request therefore runs on that thread before it returns.
        GeofencingEvent geoFenceEvent = GeofencingEvent.fromIntent(intent);

        // Called when a new geo fence event is sent.
        if (geoFenceEvent.hasError()) {
            int errorCode = geoFenceEvent.getErrorCode();
            Log.e(TAG, "Location Services error: " + errorCode);
        } else {
            // Get the transition type.
            int geofenceTransition = geoFenceEvent.getGeofenceTransition();

            // Get the geofences that were triggered.
            geoFenceEvent.getTriggeringGeofences();

            if (Geofence.GEOFENCE_TRANSITION_ENTER == geofenceTransition) {
                CredentialsManager credMgr = CredentialsManager.getInstance(this);
                // Anonymous users have no client ID, so no schedule is fetched for them.
                if(credMgr.isAnonymousUser()) {
                    //preconditions for check in were not met
                    return;
                }
                String clientID = credMgr.getClientId();
                Date today = Calendar.getInstance().getTime();
                // Get the client's visits from today to the end of the check-in window, which may
                // fall on the next day.
                mGetClientScheduleRequest = new AsyncGetClientScheduleRequest(TAG, credMgr, clientID, today,
                        new Date(today.getTime() + VISIT_MILLIS_BEFORE_STARTS));
                AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse> listener = new AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>() {

                    @Override
                    public void onServerRequestTaskComplete(GetVisitsResponse response, String requestTag) {
                        if(response.isSuccess() && response.getVisits().size() > 0) {
                            ArrayList<Visit> visits = new ArrayList<Visit>(response.getVisits());
                            Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                            Date nowDateTime = Calendar.getInstance().getTime();
                            for(Visit visit : visits) {
                                // Register alarm for each class that can be checked-in to within 2 hours of the start time.
                                if(!VisitsFilter.isAppointment(visit)) {
                                    Date visitDateTime = visit.getStartDateTime();
                                    // Only the upper bound is checked. A visit that started
                                    // earlier today also passes, because its difference is
                                    // negative.
                                    if(visitDateTime != null && (visitDateTime.getTime() - nowDateTime.getTime()) <= VISIT_MILLIS_BEFORE_STARTS) {
                                        // A null signed-in flag counts as not signed in, so an
                                        // alarm is registered.
                                        if (visit.getSignedIn() == null || !visit.getSignedIn()) {
                                            GeofenceAlarmReceiver.registerAlarm(EngageGeoFenceService.this, visit);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onServerRequestTaskError(Exception exception, String requestTag) {

                    }
                };
                GetVisitsResponse response;
                try {
                    response = mGetClientScheduleRequest.syncExecute();
                } catch (Exception e) {
                    listener.onServerRequestTaskError(e, TAG);
                    return;
                }
                listener.onServerRequestTaskComplete(response, TAG);
            } else if (Geofence.GEOFENCE_TRANSITION_EXIT == geofenceTransition) {
                // Leaving any studio fence cancels all pending check-in alarms.
                GeofenceAlarmReceiver.unregisterAlarms(this);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
