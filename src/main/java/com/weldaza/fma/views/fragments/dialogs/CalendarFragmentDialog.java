package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;

/**
 * Shows a {@link CalendarDatePickerDialog} opened at a day.
 */
public class CalendarFragmentDialog extends DialogFragment {

    private static final String TAG = CalendarFragmentDialog.class.getSimpleName();

    private CalendarDatePickerDialog.OnDateSetListener listener;

    public CalendarFragmentDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * @param listener told the day picked with OK; kept on the instance only
     * @param month    zero-based, as in Calendar.MONTH
     */
    public static CalendarFragmentDialog newInstance(CalendarDatePickerDialog.OnDateSetListener listener, int year,
            int month, int day) {
        CalendarFragmentDialog frag = new CalendarFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        frag.setArguments(args);
        // The listener is not in the arguments. After the system recreates the fragment it is
        // null, and OK reports nothing.
        frag.listener = listener;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The day comes from the arguments, so a recreated dialog opens at the same day.
        return CalendarDatePickerDialog.create(getActivity(), listener, args.getInt("year"), args.getInt("month"),
                args.getInt("day"));
    }
}
