/*
 * Robolectric tests for the class schedule screen against the stub server: paging the list of
 * days, load errors, booking, the waitlist, recurring bookings, late cancels, check-in, calendar
 * export and sharing, and the instructor page. Before each test, setUp stores the downtown gym in
 * a fresh credentials manager, cm. A test may log a client in, or book a class at the server,
 * before scheduleList launches the app, because the schedule loads at launch. The helpers act on
 * the fragment on top of fragment_content and on the newest open alert dialog, skipping progress
 * dialogs. DeviceCalendar stands in for the calendar provider so calendar writes can be queried
 * back. Expected day titles and calendar cells are computed from the current date.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.stubs.StubServer;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;
import com.weldaza.fma.views.fragments.ScheduleClassSignupFragment;
import com.weldaza.fma.views.fragments.ScheduleClasses;
import com.weldaza.fma.views.fragments.ScheduleStaffInfoFragment;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The class schedule, a class's detail and its bookings, from the start against the replacement
 * server, with the downtown gym stored (its default screen is the class schedule).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Returned by startAfresh; used to store the gym, log in and book at the server.
     */
    private CredentialsManager cm;
    /**
     * Assigned only in scheduleList; top, click and text read through it, so they work only after
     * the app is launched.
     */
    private MainNavigationActivity main;

    @Before
    public void gymStored() throws Exception {
        // With the gym stored, launch opens the main screen directly rather than the location
        // chooser.
        cm = StartApp.startAfresh();
        StartApp.storeGym(cm, "downtown");
    }

    /**
     * The list begins at the picked day, and class 2005 shows the waitlisted state, merged in from
     * the logged-in client's data. Picking another day in the week strip restarts the list there,
     * and scrolling to the end adds 14 more days.
     */
    @Test
    public void scheduleShowsDaysFromThePickedDayPagesOnAndMergesTheWaitlist() {
        logIn("ann");
        ListView list = scheduleList();
        assertEquals(day(0), title(list, 0));
        assertEquals(main.getString(R.string.class_state_waitlisted), text(list.getAdapter().getView(row(list, 2005), null, list),
                R.id.class_state));

        // Another day of the week strip: the list starts there.
        int offset = weekIndex(Calendar.getInstance()) == 6 ? -1 : 1;
        // offset is -1 when today is the strip's last cell (index 6) and 1 otherwise, so the
        // tapped cell stays in the same row of 7.
        tapDay((CalendarView) top().getView().findViewById(R.id.schedule_calendar), offset);
        assertEquals(day(offset), title(list, 0));

        // Scrolling to the end loads the following 14 days, which have no classes.
        scrollToEnd(list);
        // The list ends 27 days after the picked day: 28 days in all, the first 14 plus the 14
        // loaded by scrolling. With offset 1, the last row is for the day 28 days from today.
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(day(offset + 27), text(last, android.R.id.text1));
        assertEquals(main.getString(R.string.schedule_no_classes), text(last, android.R.id.text2));
    }

    /**
     * The number of dialogs shown is counted before the server goes offline, so exactly one error
     * dialog is seen to follow. The loading footer is removed, which stops the list from asking
     * again.
     */
    @Test
    public void daysThatFailToLoadShowOneErrorAndAreNotAskedForAgainAtOnce() {
        logIn("ann");
        ListView list = scheduleList();
        int shown = ShadowDialog.getShownDialogs().size();
        StubServer.setOffline(true);
        // Asking again whenever the footer goes would never settle: settle gives up after 30 s.
        scrollToEnd(list);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(StartApp.texts(main).contains(main.getString(R.string.dialog_error_title)));
        assertEquals(0, list.getFooterViewsCount());
    }

    /**
     * Signing up for class 1004 confirms by name, and the button becomes a cancel button.
     */
    @Test
    public void bookingAClassRegistersTheClient() {
        logIn("ann");
        scheduleList();
        openClass(1004);
        click(R.id.class_button);
        assertEquals(main.getString(R.string.dialog_now_you_registered_message, "Morning Yoga"), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.class_cancel_button), text(R.id.class_button));
    }

    /**
     * Bob's view of class 2001 offers only the waitlist. Signing up for 1004 opens buy services
     * for that class, not for the waitlist.
     */
    @Test
    public void withoutAPayingServiceBookingLeadsToBuyServicesAndAFullClassOffersTheWaitlist() {
        logIn("bob");
        scheduleList();
        openClass(2001);
        assertEquals(main.getString(R.string.class_waitlist_button), text(R.id.class_button));
        // popFragmentStack goes back to the schedule list so openClass can find class 1004.
        main.popFragmentStack();
        StartApp.settle();
        openClass(1004);
        click(R.id.class_button);
        Fragment buy = top();
        assertEquals(Boolean.FALSE, buy.getArguments().get("BuyServicesFragment.ARG_IS_FOR_WAITLIST"));
        assertEquals(1004, ((ClassData) buy.getArguments().get("BuyServicesFragment.ARG_CLASS")).getId().intValue());
    }

    /**
     * Row 2 is the start date. Today is refused as earlier than the class; tomorrow is accepted
     * and shown. With the end date in row 3 set 8 days out, row 4 counts 2 bookings, on days 1 and
     * 8. Adding a second weekday raises the count to 3. Pausing and resuming main checks that the
     * choice survives before the summary lists 3 classes with no messages.
     */
    @Test
    public void recurringBookingBooksTheChosenWeeksFromTheClassDayAndRefusesAnEarlierStart() {
        logIn("ann");
        scheduleList();
        openClass(1004);
        click(R.id.book_multiple);
        assertTrue(top() instanceof ScheduleClassSignupFragment);
        ListView rows = (ListView) top().getView().findViewById(R.id.class_reservation_list);

        pickDate(rows, 2, 0);
        assertEquals(main.getString(R.string.class_signup_date_start_before_class), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        pickDate(rows, 2, 1);
        assertEquals("(" + day(1, ScheduleClassSignupFragment.DATE_FORMAT_DOW_TIME) + ")",
                ((ReservationCellInfo) rows.getItemAtPosition(2)).getText());

        pickDate(rows, 3, 8);
        assertEquals("2", ((ReservationCellInfo) rows.getItemAtPosition(4)).getText());

        // Another weekday too, kept while the app is left and resumed before booking.
        rows.performItemClick(null, 1, 1);
        StartApp.settle();
        ListView days = dialog().getListView();
        int other = 0;
        // Takes the first weekday not already checked, so the added day differs from the class's
        // own.
        while (days.isItemChecked(other)) {
            other++;
        }
        days.performItemClick(null, other, other);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", ((ReservationCellInfo) rows.getItemAtPosition(4)).getText());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        StartApp.settle();

        // The summary dialog's custom frame holds an expandable list with one group per class to
        // be booked.
        click(R.id.class_reservation_recurring);
        ExpandableListAdapter summary = ((ExpandableListView) ((ViewGroup) dialog().findViewById(android.R.id.custom))
                .getChildAt(0)).getExpandableListAdapter();
        assertEquals(3, summary.getGroupCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((ClassData) summary.getGroup(i)).getMergedMessages().isEmpty());
        }
    }

    /**
     * Joining and then leaving the waitlist each confirm by class name. Leaving needs the positive
     * button first, and the button label returns to joining the waitlist.
     */
    @Test
    public void joiningAndLeavingTheWaitlist() {
        logIn("ann");
        scheduleList();
        openClass(2001);
        click(R.id.class_button);
        assertEquals(main.getString(R.string.dialog_client_added_to_wait_list_message, "Spin Express"), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.class_cancel_waitlist_button), text(R.id.class_button));

        click(R.id.class_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.dialog_has_been_removed_waitlist_message, "Spin Express"), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.class_waitlist_button), text(R.id.class_button));
    }

    /**
     * Class 4000 is booked at the server before launch, so the schedule shows it as booked.
     * Cancelling it is confirmed, then a late-cancel warning must be accepted before the
     * cancellation message appears.
     */
    @Test
    public void cancellingInsideTheWindowAsksForALateCancel() throws Exception {
        logIn("ann");
        book(4000);
        scheduleList();
        openClass(4000);
        click(R.id.class_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.class_late_cancel_warning_msg, "Core Express"), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.dialog_class_has_been_canceled_message, "Core Express"), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.class_signup_button), text(R.id.class_button));
    }

    /**
     * For the booked class 4000, the second button reads check-me-in. Tapping it shows the
     * check-in box and hides that button.
     */
    @Test
    public void checkingInToAClassThatStartsSoon() throws Exception {
        logIn("ann");
        book(4000);
        scheduleList();
        openClass(4000);
        assertEquals(View.GONE, top().getView().findViewById(R.id.checkInBox).getVisibility());
        assertEquals(main.getString(R.string.class_check_me_in_button), text(R.id.book_multiple));
        click(R.id.book_multiple);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.checkInBox).getVisibility());
        assertEquals(View.GONE, top().getView().findViewById(R.id.book_multiple).getVisibility());
    }

    /**
     * DeviceCalendar is registered under the calendar authority, and the reminder preference is
     * set to 15 minutes. The calendar rows are queried while the dialog listing the added bookings
     * is still open.
     */
    @Test
    public void aBookingGoesToTheCalendarWithTheReminderAndAClassIsShared() {
        Robolectric.buildContentProvider(DeviceCalendar.class).create(CalendarContract.AUTHORITY);
        android.content.Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_key_calendar_reminder), "15").commit();
        logIn("ann");
        scheduleList();
        openClass(1004);
        click(R.id.class_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getResources().getQuantityString(R.plurals.calendar_bookings_added, 1), message());
        Cursor events = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        assertTrue(events.moveToFirst());
        assertEquals("Morning Yoga", events.getString(events.getColumnIndex(CalendarContract.Events.TITLE)));
        Cursor reminders = main.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null);
        assertTrue(reminders.moveToFirst());
        assertEquals(15, reminders.getInt(reminders.getColumnIndex(CalendarContract.Reminders.MINUTES)));
        press(DialogInterface.BUTTON_NEUTRAL);

        // The share button lives in the action bar's custom view, not in the fragment.
        main.getActionBarCustomView().findViewById(R.id.schedule_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Morning Yoga"));
    }

    /**
     * No client logs in; the instructor page opens anyway.
     */
    @Test
    public void theInstructorsInfoOpensFromAClass() {
        scheduleList();
        openClass(1004);
        click(R.id.instructor_pic);
        assertTrue(top() instanceof ScheduleStaffInfoFragment);
        assertTrue(StartApp.texts(main).contains("Maya has taught vinyasa yoga for ten years."));
        assertEquals(1, ((Gallery) top().getView().findViewById(R.id.staff_pictures)).getAdapter().getCount());
    }

    /** The device's calendar: one writable calendar, its events and reminders. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * The provider keeps its data in this database. SQLiteDatabase.create(null) makes it in
         * memory, so every new provider starts empty.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the columns these tables declare can be written; each table is named like the
            // last path segment of the matching calendar URI.
            db.execSQL("create table calendars (_id integer primary key, visible integer, calendar_access_level integer)");
            db.execSQL("create table events (_id integer primary key, calendar_id integer, title text, dtstart integer,"
                    + " dtend integer, eventTimezone text, eventLocation text, hasAlarm integer)");
            db.execSQL("create table reminders (_id integer primary key, event_id integer, minutes integer, method integer)");
            // One calendar row, id 1, so an app looking for a calendar to write to finds one.
            db.execSQL("insert into calendars values (1, 1, 700)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The table is chosen by the URI's last path segment, e.g. "events" for the events
            // URI; the remaining arguments go straight to SQLite.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row's id appended, the id db.insert gave.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private void logIn(String user) {
        StartApp.logIn(cm, user);
    }

    /** Books the client into the class at the server, as an earlier session of the app did. */
    private void book(int classId) throws Exception {
        // Runs the booking request right away, outside the app's screens, for the logged-in client
        // held by cm.
        new AsyncAddClientsToClassesRequest("test", cm, cm.getClientId(), new Integer[] {classId}, false).syncExecute();
    }

    /** Starts the app and returns the class schedule's list once it is loaded. */
    private ListView scheduleList() {
        // Configures the stub server before launch; the schedule must then be the top fragment and
        // have rows.
        StartApp.answerOwnerAs("solo");
        main = (MainNavigationActivity) StartApp.launch();
        assertTrue(top() instanceof ScheduleClasses);
        ListView list = (ListView) top().getView().findViewById(android.R.id.list);
        assertTrue(list.getCount() > 0);
        return list;
    }

    private static String day(int offset) {
        // The pattern matches the day section titles the list shows.
        return day(offset, "EEEE / MMMM dd");
    }

    private static String day(int offset, String format) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat(format).format(day.getTime());
    }

    /** The list position of the class. */
    static int row(ListView list, int classId) {
        // Returns the first row whose item is that class; rows of other kinds, such as day
        // headers, are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ClassData && ((ClassData) item).getId() == classId) {
                return i;
            }
        }
        throw new AssertionError("No class " + classId);
    }

    private void openClass(int classId) {
        ListView list = (ListView) top().getView().findViewById(android.R.id.list);
        int position = row(list, classId);
        list.performItemClick(null, position, position);
        StartApp.settle();
        assertTrue(top() instanceof ScheduleClassDetail);
    }

    /** The day's place in its week as the calendar shows it (0 = the first day of the week). */
    private static int weekIndex(Calendar day) {
        // Adding 7 keeps the difference non-negative before the modulo. With Monday first, a
        // Sunday gives (1 - 2 + 7) % 7 = 6.
        return (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
    }

    /** Taps the day at that index of the days the calendar shows (rows of 7). */
    private static void tapCell(CalendarView calendar, int index) {
        ((ViewGroup) ((ViewGroup) calendar.getChildAt(2)).getChildAt(index / 7)).getChildAt(index % 7).performClick();
        // The calendar's third child holds the week rows: cell index / 7 picks the row and index %
        // 7 the column, so index 9 is row 1, column 2.
        StartApp.settle();
    }

    /** Taps the day that many days from today, in the week strip showing today. */
    private static void tapDay(CalendarView calendar, int offset) {
        // Today's cell index plus the offset; offset must stay within today's row of 7.
        tapCell(calendar, weekIndex(Calendar.getInstance()) + offset);
    }

    /** Scrolls the list to its end: to its last row that can be selected (day headers can't). */
    private static void scrollToEnd(ListView list) {
        // Walks back past trailing rows that cannot be selected. Selecting the last selectable row
        // reaches the end of the list, which starts loading more days.
        int end = list.getCount() - 1;
        while (!list.getAdapter().isEnabled(end)) {
            end--;
        }
        list.setSelection(end);
        StartApp.settle();
    }

    /** Opens the date row of the recurring booking and picks the day that many days from today. */
    private void pickDate(ListView rows, int row, int offset) {
        // The dialog's calendar shows a month. The cell is the weekday index of the month's first
        // day plus the days from that first day to the target. If the 1st sits at index 3, the
        // 10th is 3 + 9 = 12, row 1 column 5.
        rows.performItemClick(null, row, row);
        StartApp.settle();
        AlertDialog dialog = dialog();
        CalendarView calendar = (CalendarView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        Calendar first = Calendar.getInstance();
        first.setTime(calendar.getDate());
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DAY_OF_YEAR, offset);
        // Giving the target the same hour as the first makes the difference close to whole days;
        // round absorbs an hour gained or lost to a clock change.
        target.set(Calendar.HOUR_OF_DAY, first.get(Calendar.HOUR_OF_DAY));
        tapCell(calendar, weekIndex(first) + (int) Math.round((target.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private String text(int id) {
        return ((Button) top().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        View view = top().getView().findViewById(id);
        assertNotNull(view);
        view.performClick();
        StartApp.settle();
    }

    /** The open dialog shown last, other than a progress dialog. */
    private static AlertDialog dialog() {
        // Searches from the newest shown dialog back, for one still showing that is an alert
        // dialog but not a progress dialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("No dialog is open");
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * The button belongs to the dialog dialog() returns, so it must be open; settle lets the
     * click's effects finish.
     */
    private static void press(int which) {
        dialog().getButton(which).performClick();
        StartApp.settle();
    }

    /** The section title of the list's header row. */
    private static String title(ListView list, int position) {
        // Builds the row view at that position, whose text1 holds the day's title.
        return text(list.getAdapter().getView(position, null, list), android.R.id.text1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
