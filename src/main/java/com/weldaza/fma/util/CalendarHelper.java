package com.weldaza.fma.util;

import android.app.Activity;
import android.app.EngageDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.Html;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Location;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Calendar helpers: month names of the locale, and the bookings in the device's calendar. Bookings
 * are added as events of the first writable calendar, with a reminder when the user chose one in
 * the settings, and are found again for removal by their title and start.
 */
public class CalendarHelper {

    private static final String TAG = CalendarHelper.class.getSimpleName();

    /**
     * One booking as a calendar event.
     */
    public static class CalendarData {
        /**
         * These fields are read directly by CalendarHelper; there are no getters.
         */
        private String title;
        private String location;
        private Date startTime;
        private Date endTime;

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * @param location the address shown with the event; may be null
         */
        public void setLocation(String location) {
            this.location = location;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * @return the locale's 12 month names, indexed like Calendar.MONTH
     */
    public static String[] getMonthsOfTheYear() {
        // DateFormatSymbols.getMonths can return 13 entries, the 13th being empty for the
        // Gregorian calendar. Only the first 12 are copied.
        String[] months = new String[12];
        System.arraycopy(DateFormatSymbols.getInstance().getMonths(), 0, months, 0, months.length);
        return months;
    }

    /**
     * Adds the classes to the calendar, then tells the result in a dialog whose button calls the
     * listener.
     */
    public static void addClassesToCalendar(Activity activity, List<ClassData> classes,
            DialogInterface.OnClickListener listener) {
        addClassesToCalendar(toCalendarData(classes), listener, activity);
    }

    /**
     * Adds the bookings to the calendar, then tells the result in a dialog whose button calls the
     * listener.
     */
    public static void addClassesToCalendar(List<CalendarData> bookings, DialogInterface.OnClickListener listener,
            Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        // With no writable calendar, nothing is added. The error dialog's button calls the
        // listener.
        Long calendarId = findWritableCalendar(resolver);
        if (calendarId == null) {
            DialogHelper.showDialog(EngageDialog.EngageDialogType.ERROR_DIALOG, activity,
                    activity.getString(R.string.dialog_error_title), activity.getString(R.string.calendar_not_found), listener);
            return;
        }
        // The preference is stored as a string. The default "0" means no reminder. A value that is
        // not a number throws NumberFormatException before any event is added.
        int reminderMinutes = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.preference_key_calendar_reminder), "0"));
        for (CalendarData booking : bookings) {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, booking.title);
            // startTime and endTime must be set; a null Date throws here.
            event.put(CalendarContract.Events.DTSTART, booking.startTime.getTime());
            event.put(CalendarContract.Events.DTEND, booking.endTime.getTime());
            // The provider needs a time zone for an event insert. DTSTART and DTEND are already
            // absolute milliseconds, and the device's zone is used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // The address is left out when it is null or when the customization hides it. An empty
            // string is still stored.
            if (booking.location != null && !ApplicationConstants.CUSTOMIZATIONS_HIDE_CALENDAR_ADDRESS) {
                event.put(CalendarContract.Events.EVENT_LOCATION, booking.location);
            }
            // HAS_ALARM follows whether a reminder row is added below. A zero or negative
            // preference counts as no reminder.
            event.put(CalendarContract.Events.HAS_ALARM, reminderMinutes > 0 ? 1 : 0);
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            // A failed insert returns a null Uri and gets no reminder. It is still counted in the
            // success message.
            if (eventUri != null && reminderMinutes > 0) {
                ContentValues reminder = new ContentValues();
                // parseId reads the new event's id from the last segment of the returned Uri.
                reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
                reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            }
        }
        // The count is bookings.size(), not the number of rows actually inserted.
        DialogHelper.showDialog(EngageDialog.EngageDialogType.SUCCESS_DIALOG, activity,
                activity.getString(R.string.dialog_success_title),
                activity.getResources().getQuantityString(R.plurals.calendar_bookings_added, bookings.size(), bookings.size()),
                listener);
    }

    /**
     * Removes the classes' events from the calendar, then calls the listener (with no dialog).
     */
    public static void removeClassesFromCalendar(Activity activity, List<ClassData> classes,
            DialogInterface.OnClickListener listener) {
        removeClassesFromCalendar(toCalendarData(classes), activity, listener);
    }

    /**
     * Removes the bookings' events (same title and start) from the calendar, then calls the
     * listener (with no dialog).
     */
    public static void removeClassesFromCalendar(List<CalendarData> bookings, Activity activity,
            DialogInterface.OnClickListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        for (CalendarData booking : bookings) {
            // Matching uses the exact title and start in milliseconds across all calendars. Every
            // event with that title at that start is deleted, including ones the app did not add.
            resolver.delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                    new String[] {booking.title, String.valueOf(booking.startTime.getTime())});
        }
        // The listener is called with a null dialog, as no dialog is shown.
        listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Adds the classes of an enrollment to the calendar; an enrollment without its classes is
     * added as one event on its first day.
     */
    public static void addEnrollmentToUserCalendar(Activity activity, ClassSchedule enrollment,
            DialogInterface.OnClickListener listener) {
        List<CalendarData> bookings;
        // A null or empty class list gives one event for the whole enrollment.
        if (enrollment.getClasses() != null && !enrollment.getClasses().isEmpty()) {
            bookings = toCalendarData(enrollment.getClasses());
        } else {
            CalendarData booking = new CalendarData();
            // getClassDescription must not be null here, nor in toCalendarData.
            booking.setTitle(plain(enrollment.getClassDescription().getName()));
            booking.setLocation(address(enrollment.getLocation()));
            // Only the hour and minute of the start time are applied to the start date. For
            // example, a start date at 00:00 and a start time reading 18:30 give 18:30 on that
            // day.
            booking.setStartTime(onDay(enrollment.getStartDate(), enrollment.getStartTime()));
            booking.setEndTime(onDay(enrollment.getStartDate(), enrollment.getEndTime()));
            bookings = new ArrayList<CalendarData>();
            bookings.add(booking);
        }
        addClassesToCalendar(bookings, listener, activity);
    }

    private static List<CalendarData> toCalendarData(List<ClassData> classes) {
        List<CalendarData> bookings = new ArrayList<CalendarData>();
        for (ClassData classData : classes) {
            CalendarData booking = new CalendarData();
            booking.setTitle(plain(classData.getClassDescription().getName()));
            booking.setLocation(address(classData.getLocation()));
            booking.setStartTime(classData.getStartDateTime());
            booking.setEndTime(classData.getEndDateTime());
            bookings.add(booking);
        }
        return bookings;
    }

    private static String plain(String html) {
        // Names may hold HTML. For example, "Yoga &amp; Pilates" becomes "Yoga & Pilates".
        return Html.fromHtml(html).toString();
    }

    /** The location's name and address, or null. */
    private static String address(Location location) {
        if (location == null) {
            return null;
        }
        StringBuilder address = new StringBuilder();
        // Null and empty parts are skipped and the rest are joined with ", ". For example, name
        // "Studio A", an empty address and address2 "Floor 2" give "Studio A, Floor 2".
        for (String part : new String[] {location.getName(), location.getAddress(), location.getAddress2()}) {
            if (part != null && part.length() > 0) {
                address.append(address.length() > 0 ? ", " : "").append(part);
            }
        }
        // A location with every part empty gives "", not null.
        return address.toString();
    }

    /** The day's date at the time's hour and minute; a missing time (TBD) keeps the day's own. */
    private static Date onDay(Date day, Date time) {
        // Both dates are read in the device's default time zone.
        Calendar result = Calendar.getInstance();
        result.setTime(day);
        if (time != null) {
            Calendar clock = Calendar.getInstance();
            clock.setTime(time);
            // Seconds and milliseconds keep the day's own values.
            result.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        }
        return result.getTime();
    }

    /** The id of the first visible calendar the user can add events to, or null. */
    private static Long findWritableCalendar(ContentResolver resolver) {
        // CAL_ACCESS_CONTRIBUTOR is the lowest level that may add events, so editor and owner
        // calendars pass too. Sorting by _ID makes "first" the lowest id.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[] {String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                CalendarContract.Calendars._ID);
        if (cursor == null) {
            return null;
        }
        try {
            // Column 0 is _ID, the only projected column.
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }
}
