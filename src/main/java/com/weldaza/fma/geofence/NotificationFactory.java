/*
 * Builds, posts and removes the check-in notification for each visit, keyed by an ID derived from
 * the visit's hashCode. GeofenceAlarmReceiver sends NEW_CHECKIN through updateNotification when an
 * alarm fires, and QuickCheckinReceiver sends CHECKIN_FAILED or CHECKIN_SUCCEED after a check-in
 * attempt. Showing and cancelling derive the same ID, so a later show replaces the earlier
 * notification for that visit and a cancel removes it. Each shown notification opens
 * SplashActivity when tapped and may carry a quick check-in action that broadcasts back to
 * QuickCheckinReceiver. GeofenceAlarmReceiver.unregisterAlarms uses cancelAllNotification to clear
 * everything.
 */
package com.weldaza.fma.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.views.SplashActivity;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.util.Map;

/**
 * Shows and cancels the check-in notifications for visits.
 */
public class NotificationFactory {

    private static final String TAG = NotificationFactory.class.getSimpleName();

    public enum NotificationType {
        NEW_CHECKIN,
        CHECKIN_SUCCEED,
        CHECKIN_FAILED
    }

    /**
     * Offset added to visit.hashCode() for both the notification ID and the PendingIntent request
     * codes; for example, a hash of 1000 gives ID 1012.
     */
    public static final int NOTIFICATION_INTENT_ID = 12;

    /**
     * Key under which the Visit reaches SplashActivity when the notification body is tapped.
     */
    public static final String EXTRA_VISIT_CHECK_IN = "GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN";

    /**
     * NEW_CHECKIN and CHECKIN_FAILED post or refresh the notification, while CHECKIN_SUCCEED falls
     * to default and removes it.
     */
    public static void updateNotification(Context context, Visit visit, NotificationType type) {
        switch (type) {
        case NEW_CHECKIN:
        case CHECKIN_FAILED:
            showNotification(context, visit, type);
            break;
        default:
            cancelNotification(context, visit);
            break;
        }
    }

    public static void showNotification(Context context, Visit visit, NotificationType type) {

        // Any exception from formatting, resources, analytics or NotificationManager is caught
        // below, so nothing is posted and the caller is not told.
        try {

            DateFormat supportedTimeFormatter = DateFormatHelper.getSupportedTimeFormatter();

            // The visit name may hold HTML markup, and fromHtml turns it into plain text for the
            // body.
            String className = Html.fromHtml(visit.getName()).toString();
            String visitStartTime = supportedTimeFormatter.format(visit.getStartDateTime());
            String text = context.getString(R.string.geofence_notification_detail_class, className,
                    visitStartTime);

            PendingIntent pIntent;

            // Build notification
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            String prefNotificationSound = context
                    .getString(R.string.preference_key_notification_sound);
            // The sound URI comes from default shared preferences under a key held in a string
            // resource, and when unset the literal "notification_sound" is parsed instead.
            String strRingtonePreference = preference.getString(prefNotificationSound,
                    "notification_sound");
            Uri sound = Uri.parse(strRingtonePreference);

            Intent quickCheckinIntent = new Intent(QuickCheckinReceiver.ACTION_QUICK_CHECKIN);
            quickCheckinIntent.putExtra(QuickCheckinReceiver.EXTRA_VISIT, visit);
            // Using the notification ID as the request code gives each visit its own
            // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest visit extra if one
            // already exists.
            PendingIntent quickCheckinPendingIntent = PendingIntent.getBroadcast(context,
                    getNotificationID(visit), quickCheckinIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final String actionString;
            // Failed attempts get the retry label and new ones the normal label; any other type
            // leaves actionString null, so the action button is skipped further down.
            if (type == NotificationType.CHECKIN_FAILED) {
                actionString = context
                        .getString(R.string.geofence_notification_quick_checkin_retry);
            } else if (type == NotificationType.NEW_CHECKIN) {
                actionString = context.getString(R.string.geofence_notification_quick_checkin);
            } else {
                actionString = null;
            }
            
            // Prepare intent which is triggered if the
            // notification is selected
            Intent resultIntent = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed because the activity is started from a broadcast context, and
            // CLEAR_TOP clears any activities above an existing SplashActivity.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra(EXTRA_VISIT_CHECK_IN, visit);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the parent activities declared for SplashActivity so that Back from the opened
            // screen follows that hierarchy.
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            pIntent = stackBuilder.getPendingIntent(getNotificationID(visit),
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            String notificationTitle = context.getString(R.string.app_name);
            // Auto-cancel removes the notification once tapped, and it vibrates with the default
            // pattern while playing the sound chosen above.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.icon).setContentTitle(notificationTitle)
                    .setContentText(text).setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSound(sound).setAutoCancel(true).setContentIntent(pIntent);

            if( actionString != null ) {
                builder.addAction(0, actionString, quickCheckinPendingIntent);
            }

            // Send Flurry metric when notification is created
            Map<String, String> parameters = ((Application) context.getApplicationContext())
                    .getFlurryParameters();

            // The shared Flurry parameter map from Application is changed in place to add the
            // client ID, or "Annonymous" when none is known, and the notification type.
            CredentialsManager credentialsManager = CredentialsManager.getInstance(context);
            String client = "Annonymous";
            if (credentialsManager != null && credentialsManager.getClientId() != null) {
                client = credentialsManager.getClientId();
            }
            parameters.put("ClientID", client);
            parameters.put("ActionType", type.name());
            FlurryAgent.logEvent("GeofenceNotificationReceived", parameters);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an ID already in use replaces that notification, so a NEW_CHECKIN
            // notification turns into the retry version after CHECKIN_FAILED.
            mNotificationManager.notify(getNotificationID(visit), builder.build());
            
        } catch (Exception e) {
            // simply skip any exception due to notification process.
        }
    }

    public static void cancelNotification(Context context, Visit visit) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a notification whose ID came from a visit with the same hashCode is removed.
        mNotificationManager.cancel(getNotificationID(visit));
    }

    private static int getNotificationID(Visit visit) {
        int notificationID = visit.hashCode() + NotificationFactory.NOTIFICATION_INTENT_ID;
        return notificationID;
    }

    /**
     * Removes every notification this app has posted, not only check-in ones.
     */
    public static void cancelAllNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
