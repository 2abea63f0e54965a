/*
 * Drives the appointment and workshop screens end to end under Robolectric. Each test restarts the
 * app against StubServer with a single gym, opens a screen from the menu, taps rows and buttons,
 * and checks the top fragment, the shown texts and what the server then holds. StartApp.settle
 * follows each action so pending work finishes before the next check. Requests sent directly from
 * the test change the server's state behind the screens, as another device or a checkout would.
 * The helpers find the fragment in R.id.fragment_content and its list, skip header rows, and read
 * the client's visits for the next 20 days.
 */
package com.weldaza.fma.views;

import static com.weldaza.fma.stubs.StartApp.message;
import static com.weldaza.fma.stubs.StartApp.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateAppointmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncCheckoutShoppingCartRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientVisitsRequest;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.stubs.StubServer;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.LiveEditBrowserFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentTimesFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointments;
import com.weldaza.fma.views.fragments.ScheduleEnrollmentDetail;
import com.weldaza.fma.views.fragments.ScheduleEnrollments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import kankan.wheel.widget.WheelView;

/**
 * Appointments and workshops from the main screen's tabs against the replacement server (downtown:
 * personal training with Maya 9-12 and Luis 13-17, massage with Luis; cara has one personal
 * training session and an appointment in four days; bob has bought nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class ApptsTest {

    /**
     * Comes from StartApp.startAfresh and is used both for logging in and for direct requests, so
     * the test and the screens act for the same client.
     */
    private CredentialsManager cm;
    private MainNavigationActivity main;

    @Before
    public void startAtMain() {
        // The manager outlives a test: start without a gym, so the only gym is chosen afresh.
        cm = StartApp.startAfresh();
        // The owner answer "solo" makes init return exactly one gym, which the app then configures
        // as "downtown".
        StartApp.answerOwnerAs("solo");
        main = (MainNavigationActivity) StartApp.launch();
    }

    @Test
    public void typesByProgramOpenTheirTimesByDayAndATimeOpensItsDetail() {
        InfoTest.openMenu(main, "Appointments");
        StartApp.settle();
        assertTrue(top() instanceof ScheduleAppointments);
        List<String> texts = StartApp.texts(main);
        // Rows are found by their text: the three rows after the PERSONAL TRAINING header are the
        // two types, with the first type's description between them.
        int group = texts.indexOf("PERSONAL TRAINING");
        assertEquals(Arrays.asList("Personal training", "One hour one-to-one with a coach.", "Sports massage"),
                texts.subList(group + 1, group + 4));

        ExpandableListView types = (ExpandableListView) top().getView().findViewById(R.id.schedule_expandable_list);
        // Position 1 opens personal training, as in openFirstTime, and position 2 the massage
        // type; the staff check below confirms the choice.
        types.performItemClick(null, 2, 0);
        StartApp.settle();
        assertTrue(top() instanceof ScheduleAppointmentTimesFragment);
        ListView times = list();
        // The times list mixes header rows with ScheduleItem rows, so next skips to the first real
        // slot and then to the one after it.
        int first = next(times, 0, ScheduleItem.class);
        ScheduleItem slot = (ScheduleItem) times.getItemAtPosition(first);
        // Luis gives massages from 13:00; each slot lasts the session's 30 minutes.
        assertEquals("Luis Ortega", slot.getStaff().getName());
        // 30 * 60000 ms is 30 minutes, the length of one massage session.
        assertEquals(30 * 60000, slot.getEndDateTime().getTime() - slot.getStartDateTime().getTime());
        ScheduleItem next = (ScheduleItem) times.getItemAtPosition(next(times, first + 1, ScheduleItem.class));
        assertTrue(next.getStartDateTime().after(slot.getStartDateTime()));

        times.performItemClick(null, first, 0);
        StartApp.settle();
        assertTrue(top() instanceof ScheduleAppointmentDetailFragment);
        // The detail's first three rows hold the location, then the slot's start and end, compared
        // in the same short time format the helper uses.
        assertEquals(Arrays.asList("Downtown", time(slot.getStartDateTime()), time(slot.getEndDateTime())),
                Arrays.asList(row(0), row(1), row(2)));
    }

    @Test
    public void bookingTakesTheWheelsStartAndNotesThenWithoutASessionLeadsToBuyServices() throws Exception {
        logIn("cara");
        openFirstTime(0);
        // Row 1 is the start-time row; its dialog wheel is set to its second entry before the
        // neutral button confirms it.
        list().performItemClick(null, 1, 1);
        StartApp.settle();
        ((WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wheel)).setCurrentItem(1);
        press(DialogInterface.BUTTON_NEUTRAL);
        // The start chosen in the dialog is read back from the row, so it can be looked for among
        // the server's visits after booking.
        String start = row(1);
        // Row 3 opens the notes editor, and the entered text must then appear as that row's value.
        list().performItemClick(null, 3, 3);
        StartApp.settle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editor)).setText("Left knee");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Left knee", row(3));

        click(R.id.appointment_button);
        // The success message names the session type, and dismissing it returns to the times list.
        assertEquals(main.getString(R.string.appointment_book_success, "Personal training"), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(top() instanceof ScheduleAppointmentTimesFragment);
        assertTrue(visitStarts().contains(start));

        // Her only session is used: the next booking goes to buy services with the appointment.
        openFirstTime(-1);
        // The search from the end of the list picks a different slot from the first booking; with
        // no session left, the button opens buy services instead.
        click(R.id.appointment_button);
        // The buy services fragment carries the appointment under this argument key, and the test
        // reads it back to check its session type.
        Appointment toBuy = (Appointment) top().getArguments().get("BuyServicesFragment.ARG_APPOINTMENT");
        assertTrue(top() instanceof BuyServicesFragment);
        assertEquals("Personal training", toBuy.getSessionType().getName());

        // Back from buy services after a retried booking (still no session) returns to its detail.
        main.addFragmentToStack(NavigationActivityHelper.getAppointmentDetailFragment(toBuy));
        StartApp.settle();
        assertTrue(top() instanceof BuyServicesFragment);
        main.onBackPressed();
        StartApp.settle();
        assertTrue(top() instanceof ScheduleAppointmentDetailFragment);
    }

    @Test
    public void anAppointmentIsCancelledFromItsDetail() throws Exception {
        logIn("cara");
        openAppointment();
        // On an existing appointment the button reads cancel; the positive button confirms, after
        // which the server must hold no appointment visit in the next 20 days.
        assertEquals(main.getString(R.string.appointment_cancel), ((TextView) view(R.id.appointment_button)).getText());
        click(R.id.appointment_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.dialog_appointment_has_been_canceled_message), message());
        assertTrue(visitStarts().isEmpty());
    }

    @Test
    public void aRefusedCancelShowsTheCancelMessage() throws Exception {
        logIn("cara");
        Visit visit = openAppointment();
        // Another device cancels it first.
        new AsyncAddOrUpdateAppointmentsRequest("test", cm, cm.getClientId(), visit.getAppointmentID(), false, false)
                .syncExecute();
        // The screen still shows the appointment, so the tap sends a cancel that the server
        // refuses, and the app must show the not-allowed message.
        click(R.id.appointment_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.class_cancel_not_allowed), message());
    }

    @Test
    public void aWorkshopLeadsToBuyServicesThenEnrolsOnceAPassIsBought() throws Exception {
        logIn("bob");
        InfoTest.openMenu(main, "Workshops");
        StartApp.settle();
        assertTrue(top() instanceof ScheduleEnrollments);
        // The first workshop row opens its detail. With nothing bought, the class button goes to
        // buy services, which carries the workshop under ARG_ENROLLMENT.
        list().performItemClick(null, 0, 0);
        StartApp.settle();
        assertTrue(top() instanceof ScheduleEnrollmentDetail);
        click(R.id.class_button);
        ClassSchedule workshop = (ClassSchedule) top().getArguments().get("BuyServicesFragment.ARG_ENROLLMENT");
        assertTrue(top() instanceof BuyServicesFragment);

        // The pass bought by card, the checkout returns to the workshop, which enrols at once.
        StubServer.setCardPaymentsAccepted(true);
        Service pass = new Service();
        pass.setServiceID("4");
        // Buys service 4 for the logged-in client; the checkout must report success before the
        // workshop's detail is pushed again.
        assertTrue(new AsyncCheckoutShoppingCartRequest("test", cm, "4111111111111111", "Bob Stone", "94111", "12",
                "2030", Collections.singletonList(pass), "40", false, false, false).syncExecute().isSuccess());
        main.addFragmentToStack(NavigationActivityHelper.getEnrollmentDetailFragment(workshop));
        StartApp.settle();
        // With a pass now held, reopening the detail enrols at once and shows the booked message
        // with the workshop's name.
        String enrolled = main.getString(R.string.enrollment_booked_success, workshop.getClassDescription().getName());
        assertEquals(enrolled, message());

        // Leaving the app and coming back does not enrol again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        // After a pause and a resume, the latest message must still be the same booked text.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        StartApp.settle();
        assertEquals(enrolled, message());
    }

    @Test
    public void aLiveEditGymBooksAClassOnItsPageForTheClassAndClient() throws Exception {
        // The gym switches live edit on; the app reads it with the gym at its next start.
        StartApp.setGymSetting("downtown", "enable_live_edit", true);
        // The relaunched activity replaces main, so every later helper works on the new screens.
        main = (MainNavigationActivity) StartApp.launch();
        logIn("ann");
        // ScheduleTest.row gives the list position of class 1004, which is tapped to open its
        // detail.
        int at = ScheduleTest.row(list(), 1004);
        list().performItemClick(null, at, at);
        StartApp.settle();
        assertEquals("Book online", ((TextView) view(R.id.class_button)).getText());
        click(R.id.class_button);
        WebView web = ((LiveEditBrowserFragment) top()).getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded page address carries the gym id, a schedule, the class id and the client id,
        // which is read from the manager so it matches the logged-in client.
        assertEquals("http://localhost:8765/web/liveedit/downtown?schedule=51&class=1004&client=" + cm.getClientId(), page);

        // Robolectric's web view loads nothing: the test reads the pages and taps the link as it would.
        String link = new URL(new URL(page), read(page).replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1")).toString();
        // The link goes through the web view client's shouldOverrideUrlLoading, and the page
        // loaded as a result must show the booked heading.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertTrue(read(shadowOf(web).getLastLoadedUrl()).contains("<h1>Booked</h1>"));
        // Back on the class detail, the button must now offer cancel, which shows that the booking
        // made on the page reached the app.
        main.onBackPressed();
        StartApp.settle();
        assertEquals(main.getString(R.string.class_cancel_button), ((TextView) view(R.id.class_button)).getText());
    }

    private static String read(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so next returns the whole stream as
        // one token.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private void logIn(String user) {
        StartApp.logIn(cm, user);
        // Refreshes the menu tabs once the client is logged in, before any menu entry is opened.
        main.updateMenuTabs();
    }

    /**
     * Opens personal training's times and the first time offering more than one start; from the
     * end of the list for a negative index.
     */
    private void openFirstTime(int index) {
        // When the times list is already on top, as on the second call in the booking test, it is
        // reused; otherwise Appointments is opened and the type at position 1 is tapped.
        if (!(top() instanceof ScheduleAppointmentTimesFragment)) {
            InfoTest.openMenu(main, "Appointments");
            StartApp.settle();
            ((ExpandableListView) top().getView().findViewById(R.id.schedule_expandable_list))
                    .performItemClick(null, 1, 0);
            StartApp.settle();
        }
        ListView times = list();
        for (int i = 0; i < times.getCount(); i++) {
            // Only the sign of index matters. With 10 rows and index -1, i = 0 gives position 9,
            // so the scan walks up from the last row; any index of 0 or more walks down from the
            // top.
            int position = index < 0 ? times.getCount() - 1 - i : i;
            Object item = times.getItemAtPosition(position);
            // A slot qualifies only if its bookable end is after its start, which leaves more than
            // one start time to choose from.
            if (item instanceof ScheduleItem
                    && ((ScheduleItem) item).getBookableEndDateTime().after(((ScheduleItem) item).getStartDateTime())) {
                times.performItemClick(null, position, 0);
                StartApp.settle();
                return;
            }
        }
        // Reached only when no row qualifies, so the test fails here with a clear message.
        throw new AssertionError("No bookable time");
    }

    /** Opens the client's appointment from the profile's list and returns its visit. */
    private Visit openAppointment() {
        InfoTest.openMenu(main, main.getString(R.string.menu_my_appointments));
        StartApp.settle();
        // The profile's list mixes header rows with Visit rows; the first Visit is the one opened
        // and returned.
        int at = next(list(), 0, Visit.class);
        Visit visit = (Visit) list().getItemAtPosition(at);
        list().performItemClick(null, at, 0);
        StartApp.settle();
        assertTrue(top() instanceof ScheduleAppointmentDetailFragment);
        return visit;
    }

    /** The start times of the client's appointments at the server. */
    private List<String> visitStarts() throws Exception {
        List<String> starts = new ArrayList<String>();
        // Queries from now to 20 days ahead (20 * 86400000 ms) and keeps only visits with an
        // appointment id, formatted like the detail rows so the strings can be compared.
        for (Visit visit : new AsyncGetClientVisitsRequest("test", cm, cm.getClientId(), new Date(),
                new Date(System.currentTimeMillis() + 20 * 86400000L)).syncExecute().getVisits()) {
            if (visit.getAppointmentID() != null) {
                starts.add(time(visit.getStartDateTime()));
            }
        }
        return starts;
    }

    /** The first position from that one on whose row holds an item of the type (not a header). */
    private static int next(ListView list, int from, Class<?> type) {
        // Counts up from the given position until the row's item is an instance of the type, so
        // header rows of other classes are skipped.
        while (!type.isInstance(list.getItemAtPosition(from))) {
            from++;
        }
        return from;
    }

    private static String time(Date date) {
        // Uses the default locale's short time style, the one format every compared time in this
        // class goes through.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    private Fragment top() {
        // The visible screen is whichever fragment currently occupies R.id.fragment_content.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private ListView list() {
        return (ListView) view(android.R.id.list);
    }

    /** The value text of the detail's row. */
    private String row(int index) {
        // The item at the position must be a ReservationCellInfo, or the cast fails.
        return ((ReservationCellInfo) list().getItemAtPosition(index)).getText();
    }

    private void click(int id) {
        // Each click is followed by settle, so the screen changes and requests it starts have
        // finished before the caller checks anything.
        view(id).performClick();
        StartApp.settle();
    }
}
