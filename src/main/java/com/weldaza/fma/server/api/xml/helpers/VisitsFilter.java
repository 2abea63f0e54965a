/*
 * Classifies a visit as an appointment or a class by whether its ID is positive, and compares its
 * start time with the current clock.
 */
package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.model.Visit;

import java.util.Calendar;

public class VisitsFilter {
    public static boolean isAppointment(Visit data) {
        // A null ID is read as 0, so a missing ID counts as not an appointment.
        return (data.getAppointmentID() == null ? 0 : data.getAppointmentID()) > 0;
    }

    public static boolean isClass(Visit data) {
        return (data.getClassID() == null ? 0 : data.getClassID()) > 0;
    }

    public static boolean isWorkshop(Visit data) {
        return false;
    }

    public static boolean isBeforeNow(Visit data) {
        return data.getStartDateTime().before(Calendar.getInstance().getTime());
    }

    public static boolean isAfterNow(Visit data) {
        return data.getStartDateTime().after(Calendar.getInstance().getTime());
    }
}
