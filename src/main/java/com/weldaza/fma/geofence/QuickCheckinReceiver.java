/*
 * Handles the quick check-in action on a visit notification by asking the server to check the
 * client into that visit. onReceive drops intents that lack the visit extra, logs a Flurry event,
 * then starts an AsyncUpdateClientVisitsRequest using the visit ID. A success response whose first
 * visit is signed in sends CHECKIN_SUCCEED, which clears the notification. Every other outcome
 * sends CHECKIN_FAILED, which re-posts it with a retry action.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncUpdateClientVisitsRequest;
import com.flurry.android.FlurryAgent;

/**
 * Handles the quick check-in action of a visit notification.
 */
public class QuickCheckinReceiver extends BroadcastReceiver {

    private static final String TAG = QuickCheckinReceiver.class.getSimpleName();

    public static final String ACTION_QUICK_CHECKIN = Application.PACKAGE_NAME
            + ".ACTION_QUICK_CHECKIN";

    public static final String EXTRA_VISIT = Application.PACKAGE_NAME + ".EXTRA_VISIT";

    private AsyncUpdateClientVisitsRequest mAsyncUpdateClientVisitsRequest;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast without extras or without EXTRA_VISIT returns before any analytics event is
        // logged.
        if (intent.getExtras() == null || !intent.getExtras().containsKey(EXTRA_VISIT)) {
            return;
        }

        FlurryAgent.logEvent("QuickCheckinPressed", ((Application) context
                .getApplicationContext()).getFlurryParameters());

        Visit visit = (Visit) intent.getExtras().getSerializable(EXTRA_VISIT);

        this.onCheckMeInButtonClick(context, visit);
    }

    private void onCheckMeInButtonClick(final Context context, final Visit visit) {

        // Cancels a request still in flight so that only the newest one delivers a result.
        if (mAsyncUpdateClientVisitsRequest != null) {
            mAsyncUpdateClientVisitsRequest.cancel();
        }

        long visitId = visit.getId();

        mAsyncUpdateClientVisitsRequest = new AsyncUpdateClientVisitsRequest(TAG,
                CredentialsManager
                        .getInstance(context), visitId);
        mAsyncUpdateClientVisitsRequest
                .execute(new AsyncServerRequestTask.ServerRequestTaskListener<UpdateClientVisitsResponse>() {

                    @Override
                    public void onServerRequestTaskComplete(UpdateClientVisitsResponse response,
                            String taskTag) {

                        if (response.isSuccess()) {

                            // Takes the first visit in the response as the updated one; signed-in
                            // must equal Boolean.TRUE, so a null flag counts as a failure.
                            Visit updatedVisit = (Visit) response.getVisits().get(0);
                            if (Boolean.TRUE.equals(updatedVisit.getSignedIn())) {

                                notifyCheckinSucceed(context, updatedVisit);
                            } else {
                                notifyCheckinFailed(context, updatedVisit);
                            }

                        } else {
                            // The server reported failure, so the original visit is used and its
                            // notification ID matches the one that is showing.
                            notifyCheckinFailed(context, visit);
                        }

                        // Clearing the field marks that no request is pending.
                        mAsyncUpdateClientVisitsRequest = null;
                    }

                    @Override
                    public void onServerRequestTaskError(Exception exception, String taskTag) {

                        // A request error also posts the retry notification for the original
                        // visit.
                        notifyCheckinFailed(context, visit);

                        mAsyncUpdateClientVisitsRequest = null;
                    }
                });
    }

    private void notifyCheckinFailed(Context context, Visit updatedVisit) {
        NotificationFactory.updateNotification(context, updatedVisit,
                NotificationFactory.NotificationType.CHECKIN_FAILED);
    }

    private void notifyCheckinSucceed(Context context, Visit updatedVisit) {
        NotificationFactory.updateNotification(context, updatedVisit,
                NotificationFactory.NotificationType.CHECKIN_SUCCEED);
    }
}
