package com.weldaza.fma.views.widgets.calendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic for the calendar widgets and the date checks of the forms.
 */
public class DateHelper {

    private DateHelper() {
    }

    /**
     * Returns the number of whole years from the given date to now, in the default time zone.
     * A year counts only once its anniversary is reached: for someone born on 10 May 2000 the
     * result on 9 May 2013 is 12 and on 10 May 2013 is 13. A date in the future gives a negative
     * or zero result.
     *
     * @param date the earlier date, such as a birth date
     */
    public static int getDiffYearsSinceNow(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();

        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int thenMonth = then.get(Calendar.MONTH);
        // The year is counted down until both month and day are reached. On 1 January 2013, for a
        // date of 10 May 2000, month 0 is before month 4, so the result is 13 - 1 = 12.
        boolean beforeAnniversary = nowMonth < thenMonth || (nowMonth == thenMonth
                && now.get(Calendar.DAY_OF_MONTH) < then.get(Calendar.DAY_OF_MONTH));
        if (beforeAnniversary) {
            years--;
        }
        return years;
    }
}
