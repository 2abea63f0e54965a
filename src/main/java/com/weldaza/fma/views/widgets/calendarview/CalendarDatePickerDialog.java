package com.weldaza.fma.views.widgets.calendarview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weldaza.fma.util.DialogHelper;

import java.util.Calendar;

/**
 * A dialog that picks a day on a month {@link CalendarView}; OK reports the selected day.
 */
public class CalendarDatePickerDialog {

    private static final String TAG = CalendarDatePickerDialog.class.getSimpleName();

    /**
     * Told the day picked with OK; the month is zero-based, as in Calendar.MONTH.
     */
    public interface OnDateSetListener {
        void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth);
    }

    private CalendarDatePickerDialog() {
    }

    /**
     * Builds the dialog opened at the day (month zero-based).
     *
     * @param listener told the selected day on OK; may be null
     */
    public static Dialog create(Context context, final OnDateSetListener listener, int year, int month, int dayOfMonth) {
        final CalendarView calendarView = new CalendarView(context);
        // Six weeks fit any month. A 31-day month starting on the last day of a week spans six
        // rows.
        calendarView.setWeeksShown(6);
        calendarView.setDate(year, month, dayOfMonth);
        return DialogHelper.getDialogBuilder(context)
                .setView(calendarView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The day is read at OK time, so the report is what the user selected
                            // rather than the opening day.
                            Calendar day = Calendar.getInstance();
                            day.setTime(calendarView.getDate());
                            // The month is passed zero-based, as Calendar.MONTH gives it.
                            listener.onDateSet(calendarView, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                                    day.get(Calendar.DAY_OF_MONTH));
                        }
                    }
                })
                .create();
    }
}
