package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DateFormatHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The app's calendar: a title with the month and arrows, the weekday names, and the days in rows of
 * a week. As a strip (one week, the default) the arrows move by a week; with six weeks it shows a
 * whole month and the arrows move by a month. Tapping a day selects it and tells the listener.
 */
public class CalendarView extends LinearLayout {

    private static final String TAG = CalendarView.class.getSimpleName();

    /**
     * Told when the user selects a day; the month is zero-based, as in Calendar.MONTH.
     */
    public interface OnDateChangeListener {
        void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);
    }

    /**
     * The selected day, kept apart from `shown` so paging with the arrows never moves the
     * selection. Only year, month and day are ever set on it, so it keeps the time of day of its
     * creation.
     */
    private final Calendar selected = Calendar.getInstance();
    /** A day of the week or month shown. */
    private final Calendar shown = Calendar.getInstance();
    private final SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy");
    private final TextView title;
    private final LinearLayout days;
    private int weeks = 1;
    private OnDateChangeListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(arrow(context, "{fa-chevron-left}", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(context, "{fa-chevron-right}", 1));
        addView(header);

        LinearLayout names = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            // Maps Calendar's weekday numbers 1..7 so the names start at the locale's first day
            // and wrap past Saturday. With Monday (2) first: i=0 gives (1+0)%7+1 = 2, and i=6
            // gives (1+6)%7+1 = 1, Sunday.
            int day = (selected.getFirstDayOfWeek() - 1 + i) % 7 + 1;
            names.addView(cell(context, DateFormatHelper.getShortDayName(day)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(names);

        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days);
        update();
    }

    private View arrow(Context context, String glyph, final int direction) {
        IconTextView arrow = new IconTextView(context);
        arrow.setText(glyph);
        arrow.setPadding(24, 12, 24, 12);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only `shown` moves here; the selection stays where it was.
                shown.add(weeks > 1 ? Calendar.MONTH : Calendar.WEEK_OF_YEAR, direction);
                update();
            }
        });
        return arrow;
    }

    private static TextView cell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 8, 0, 8);
        cell.setText(text);
        return cell;
    }

    /**
     * Shows that many weeks: 1 for a strip, 6 for a whole month.
     */
    public void setWeeksShown(int weeks) {
        this.weeks = weeks;
        update();
    }

    /**
     * Selects and shows the day; the month is zero-based. The listener is not told.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        selected.set(year, month, dayOfMonth);
        shown.setTime(selected.getTime());
        update();
    }

    /**
     * @return the selected day (at the time of day it was set with)
     */
    public Date getDate() {
        return selected.getTime();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    private void update() {
        title.setText(titleFormat.format(shown.getTime()));
        // The walk below works on a copy so `shown` keeps its day.
        Calendar day = (Calendar) shown.clone();
        if (weeks > 1) {
            // A month view starts at the 1st. Six rows always cover a month: at most 6 leading
            // days plus 31 days is 37, which is no more than 42 cells.
            day.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Steps back at most six days to the first day of that week, so every row starts on the
        // same weekday as the names above it.
        while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        Calendar today = Calendar.getInstance();
        int primary = getResources().getColor(R.color.primaryAction);
        days.removeAllViews();
        for (int w = 0; w < weeks; w++) {
            LinearLayout week = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                final int year = day.get(Calendar.YEAR);
                final int month = day.get(Calendar.MONTH);
                final int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
                TextView cell = cell(getContext(), String.valueOf(dayOfMonth));
                boolean isSelected = sameDay(day, selected);
                cell.setBackgroundColor(isSelected ? primary : Color.TRANSPARENT);
                // Text is white on the selected day. In the month view, days of the neighbouring
                // months are grey.
                cell.setTextColor(isSelected ? Color.WHITE : weeks > 1 && month != shown.get(Calendar.MONTH)
                        ? Color.LTGRAY : getResources().getColor(R.color.menuPrimaryText));
                cell.setTypeface(sameDay(day, today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The year, month and day are copied into finals for each cell, because
                        // `day` keeps moving after the cell is made.
                        selected.set(year, month, dayOfMonth);
                        // The view is redrawn before the listener is told, so the listener already
                        // sees the new selection.
                        update();
                        if (listener != null) {
                            listener.onSelectedDayChange(CalendarView.this, year, month, dayOfMonth);
                        }
                    }
                });
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DAY_OF_YEAR, 1);
            }
            days.addView(week);
        }
    }

    /**
     * Compares year and day of year only, so the time of day never matters.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
