package com.weldaza.fma.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Schedules alarms ahead of visits and shows the check-in notification when they fire.
 */
public class GeofenceAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceAlarmReceiver.class.getSimpleName();

    public static final int ALARM_END_ID = 10;

    public static final int ALARM_START_ID = 11;

    private static final String EXTRA_VISIT_ALARM = "GeofenceAlarmReceiver.SAVED_ALARMS";

    public static final String ACTION_GEOFENCE_ALARM = Application.PACKAGE_NAME
            + ".GEOFENCE_ALARM";

    private static final String SAVED_ALARM_IDS = "GeofenceAlarmReceiver.SAVED_ALARM_IDS";

    public static final int DEFAULT_TIME_ALLOWANCE = 10;

    /**
     * Schedules a one-shot alarm that shows the check-in notification ahead of the visit. Visits
     * that have already started or have no fixed time get no alarm. The lead time comes from the
     * gym settings, or DEFAULT_TIME_ALLOWANCE minutes when those settings are absent.
     */
    public static void registerAlarm(Context context, Visit visit) {


        CredentialsManager credMgr = CredentialsManager.getInstance(context);
        // by default set time allowance to a predefined value.
        int geofenceTimeAllowance = DEFAULT_TIME_ALLOWANCE;
        if (credMgr.getGymInfo() != null && credMgr.getGymInfo().getSettings() != null) {
            Integer time = credMgr.getGymInfo().getSettings().getSelfCheckinAlarmMin();
            if (time != null) {
                geofenceTimeAllowance = time;
            }
        }

        Calendar calendar = Calendar.getInstance();

        // Set the alarm here.
        Calendar visitCalendar = Calendar.getInstance();
        visitCalendar.setTime(visit.getStartDateTime());

        // skip visits that have already started or have no fixed time
        if (calendar.after(visitCalendar) || visit.isVisitTimeTBD()) {
            return;
        }

        int min = geofenceTimeAllowance;

        // This difference is in milliseconds. With a 10 minute allowance, a visit 25 minutes away
        // fires 10 minutes early. A visit 270000 ms (4.5 minutes) away gives min = 4, so the alarm
        // lands at about the current time.
        long diffMinutes = visitCalendar.getTimeInMillis() - calendar.getTimeInMillis();
        if (diffMinutes > 60 * 1000 * geofenceTimeAllowance) {
            min = geofenceTimeAllowance;
        } else {
            min = (int) (diffMinutes / (60 * 1000L));
        }

        // fire the alarm the allowed number of minutes before the class start,
        // or now if the class starts sooner than that
        visitCalendar.add(Calendar.MINUTE, -min);
        // make sure we have the right second and millisecond set to 0
        // since the time difference was in minute just these number will gives
        // us
        // a more accurate reading of our original class start
        visitCalendar.set(Calendar.SECOND, 0);
        visitCalendar.set(Calendar.MILLISECOND, 0);

        Intent geofenceAlarmIntent = new Intent(ACTION_GEOFENCE_ALARM);
        geofenceAlarmIntent.putExtra(EXTRA_VISIT_ALARM, visit);
        // Intent matching ignores extras, so this request code is what keeps each visit's
        // PendingIntent separate. Registering the same visit again replaces its extras through
        // FLAG_UPDATE_CURRENT.
        int alarmID = visit.hashCode() + ALARM_START_ID;

        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, alarmID,
                geofenceAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ArrayList<Integer> alarmIDs = loadAlarmIDs(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; an alarm due while it sleeps is delivered at the next
        // wake-up.
        alarmManager.set(AlarmManager.RTC, visitCalendar.getTimeInMillis(),
                alarmPendingIntent);

        // save for future alarm id cancellation
        alarmIDs.add(alarmID);
        saveAlarmIDs(context, alarmIDs);

    }

    /**
     * Cancels every saved alarm and clears the stored list. It then removes all of this app's
     * notifications, not only check-in ones.
     */
    public static void unregisterAlarms(Context context) {
        
        ArrayList<Integer> alarmIDs = loadAlarmIDs(context);
        for (Integer alarmID : alarmIDs) {
            unregisterAlarm(context, alarmID);
        }
        saveAlarmIDs(context, null);
        
        // also cancel all visible notifications
        NotificationFactory.cancelAllNotification(context);
    }

    private static void unregisterAlarm(Context context, Integer alarmID) {

        // A bare intent with the same action and request code matches the registered one, because
        // extras are not compared.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, alarmID,
                new Intent(ACTION_GEOFENCE_ALARM), PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ACTION_GEOFENCE_ALARM)) {

            Visit visit = (Visit) intent.getExtras().getSerializable(EXTRA_VISIT_ALARM);
            NotificationFactory.updateNotification(context, visit,
                    NotificationFactory.NotificationType.NEW_CHECKIN);
        }

    }

    /**
     * Load the registered alarm IDs from preferences (simple storage)
     * 
     * @param context
     */
    private static ArrayList<Integer> loadAlarmIDs(Context context) {
        // Never returns null. A missing or unreadable value yields an empty list.
        ArrayList<Integer> alarmIDs = null;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String alarmListString = preference.getString(SAVED_ALARM_IDS, null);
        if (alarmListString != null) {
            try {
                alarmIDs = (ArrayList<Integer>) ObjectSerializer.deserialize(alarmListString);
            } catch (Exception e) {
                Log.e(TAG, "Error while trying to load alarmListString data from preferences", e);
            }
        }

        if (alarmIDs == null) {
            alarmIDs = new ArrayList<Integer>();
        }
        return alarmIDs;
    }

    /**
     * Save the registered alarm IDs to preferences (simple storage)
     * 
     * @param context
     */
    private static void saveAlarmIDs(Context context, ArrayList<Integer> alarmIDs) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preference.edit();

        String alarmListString = null;

        try {
            alarmListString = ObjectSerializer.serialize(alarmIDs);
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to save locationSettings data", e);
        }

        // Storing null, whether from a failed serialization or a null list, removes the key, and
        // loadAlarmIDs then returns an empty list.
        editor.putString(SAVED_ALARM_IDS, alarmListString);

        // commit writes synchronously, so the list is stored before this returns.
        editor.commit();
    }
}
