package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.geofence.EngageGeoFenceService;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.stubs.StubServer;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;

/**
 * Check-in notifications near a studio, from the main screen with the downtown gym chosen and Ann
 * logged in, against the replacement server. The geofencing stand-in plays the device's part: a
 * transition is delivered through the PendingIntent the app registered with its fences.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /** The request id of the downtown studio's fence: location 1 of site -99. */
    private static final String DOWNTOWN = "1--99";

    private Application app;
    private MainNavigationActivity main;

    @Before
    public void startLoggedIn() throws Exception {
        // The registered fences are held outside the test instance, so fences from an earlier test
        // are cleared first.
        GeofencingApi.clearRegisteredGeofences();
        app = (Application) RuntimeEnvironment.getApplication();
        CredentialsManager cm = StartApp.startAfresh();
        // Chooses the gym through the picker, as a first start does.
        main = (MainNavigationActivity) StartFlowTest.choose((InitLocationActivity) StartApp.launch(), "downtown");
        // Logs in with a direct server request instead of the login screen. updateMenuTabs then
        // refreshes the menu for the logged-in client.
        cm.setClient(new AsyncValidateLoginRequest("test", cm, "ann", "ann-pass").syncExecute().getClient());
        main.updateMenuTabs();
    }

    @Test
    public void bookingNearTheStudioLeadsToACheckInNotification() throws Exception {
        // Booking Core Express (in ten minutes) registers the gym's studios.
        book(4000);
        // One fence per studio of the gym.
        assertEquals(2, awaitFences());
        Geofence downtown = GeofencingApi.getRegisteredGeofence(DOWNTOWN);
        assertEquals(37.7936, downtown.getLatitude(), 1e-6);
        assertEquals(150f, downtown.getRadius(), 0f);

        // Entering schedules the alarm before the class; the alarm posts the notification.
        Date start = bookedVisit().getStartDateTime();
        cross(Geofence.GEOFENCE_TRANSITION_ENTER);
        // The alarm must go off no later than the class starts.
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime <= start.getTime());
        Notification notification = fireAlarm();
        assertEquals(app.getString(R.string.geofence_notification_detail_class, "Core Express",
                DateFormatHelper.getSupportedTimeFormatter().format(start)), shadowOf(notification).getContentText());
        assertEquals(app.getString(R.string.geofence_notification_quick_checkin), notification.actions[0].title);

        // Entering again schedules the alarm anew; leaving clears it and the notification.
        cross(Geofence.GEOFENCE_TRANSITION_ENTER);
        // A second entry replaces the alarm instead of adding one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        cross(Geofence.GEOFENCE_TRANSITION_EXIT);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(notifications().getAllNotifications().isEmpty());

        // Tapping the notification opens the class, through the splash (the app offers two gyms)
        // and My classes.
        cross(Geofence.GEOFENCE_TRANSITION_ENTER);
        notification = fireAlarm();
        notification.contentIntent.send();
        // Follows the splash to the activity it opens.
        MainNavigationActivity opened = (MainNavigationActivity) StartApp.follow(main);
        assertTrue(top(opened) instanceof ScheduleClassDetail);
        assertTrue(StartApp.texts(opened).contains("Core Express"));

        // Quick check-in without a connection offers Retry; Retry signs the visit in and clears it.
        StubServer.setOffline(true);
        notification.actions[0].actionIntent.send();
        StartApp.settle();
        // Back online before Retry, so only the first attempt fails.
        StubServer.setOffline(false);
        // The retry notification takes the place of the first one.
        Notification retry = notifications().getAllNotifications().get(0);
        assertEquals(app.getString(R.string.geofence_notification_quick_checkin_retry), retry.actions[0].title);
        retry.actions[0].actionIntent.send();
        StartApp.settle();
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertTrue(bookedVisit().getSignedIn());
    }

    @Test
    public void enteringSchedulesTheAlarmBeforeTheServiceReturns() throws Exception {
        // The device may stop the service, and the app with it, once it has handled the intent.
        book(4000);
        awaitFences();
        // The service is not destroyed before the check, so the alarm must exist as soon as the
        // intent has been handled.
        GeofencingApi.getRegisteredPendingIntent(DOWNTOWN).send(app, 0, new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new String[] {DOWNTOWN}));
        Robolectric.buildIntentService(EngageGeoFenceService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    /** Opens the class from the class schedule on the main screen and books it. */
    private void book(int classId) {
        ListView list = (ListView) top(main).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ClassData && ((ClassData) item).getId() == classId) {
                list.performItemClick(null, i, i);
            }
        }
        StartApp.settle();
        top(main).getView().findViewById(R.id.class_button).performClick();
        StartApp.settle();
    }

    /**
     * Waits for the registered fences: the app first waits a few seconds on a thread of its own for
     * the old ones to be removed.
     */
    private static int awaitFences() throws InterruptedException {
        // Waits at most 1000 × 20 ms = 20 s. Idling the main looper runs what the app's thread
        // posts back.
        for (int i = 0; i < 1000 && GeofencingApi.getRegisteredGeofences().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns 0 when nothing was registered in time, for the caller's assertion to catch.
        return GeofencingApi.getRegisteredGeofences().size();
    }

    /** Delivers a transition of the downtown fence as the device does, to the service it names. */
    private void cross(int transition) throws Exception {
        GeofencingApi.getRegisteredPendingIntent(DOWNTOWN).send(app, 0, new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new String[] {DOWNTOWN}));
        // Runs the service the PendingIntent started, then destroys it as the device would.
        Robolectric.buildIntentService(EngageGeoFenceService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent().destroy();
        StartApp.settle();
    }

    /** Fires the next alarm as the device does and returns the notification shown then. */
    private Notification fireAlarm() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        StartApp.settle();
        // Exactly one notification is expected at a time.
        assertEquals(1, notifications().getAllNotifications().size());
        return notifications().getAllNotifications().get(0);
    }

    /** Ann's visit of Core Express at the server, asked for up to its day (the next one after 23:50). */
    private Visit bookedVisit() throws Exception {
        CredentialsManager cm = app.getCredentialsManager();
        Date now = new Date();
        // The class starts in ten minutes, so this window covers it.
        Date soon = new Date(now.getTime() + 10 * 60 * 1000);
        for (Visit visit : new AsyncGetClientScheduleRequest("test", cm, cm.getClientId(), now, soon).syncExecute().getVisits()) {
            // Written this way round so a visit without a class id simply fails to match.
            if (Integer.valueOf(4000).equals(visit.getClassID())) {
                return visit;
            }
        }
        throw new AssertionError("Core Express is not booked");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Fragment top(MainNavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
