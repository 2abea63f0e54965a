package com.weldaza.fma.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;

/**
 * Date and time formats of the device's locale.
 */
public class DateFormatHelper {

    private static final String TAG = DateFormatHelper.class.getSimpleName();

    /**
     * @return a formatter for the time of day only, for example "9:30 AM" or "21:30"
     */
    public static DateFormat getSupportedTimeFormatter() {
        return DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    /**
     * @param calendarDayOfWeek a day from Calendar.SUNDAY to Calendar.SATURDAY
     * @return the locale's short name of that day, for example "Mon"
     */
    public static String getShortDayName(int calendarDayOfWeek) {
        // The array runs from 1 to 7 with an unused slot 0, so Calendar constants index it
        // directly; values above 7 throw.
        return DateFormatSymbols.getInstance().getShortWeekdays()[calendarDayOfWeek];
    }
}
