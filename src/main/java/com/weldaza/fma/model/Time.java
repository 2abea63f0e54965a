package com.weldaza.fma.model;

import java.util.Date;

/**
 * A start time at which a session type can be booked. A Time equals another Time, or a
 * java.util.Date, that stands for the same instant.
 */
public class Time {

    /**
     * Null until a date is set; equals and hashCode both handle that case.
     */
    private Date dateTime;

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * True for a Time or a Date of the same instant, and for two Times without a date. Note that
     * the check is one-sided for dates: {@code Date.equals(time)} stays false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        Date other;
        if (o instanceof Time) {
            other = ((Time) o).dateTime;
        } else if (o instanceof Date) {
            other = (Date) o;
        } else {
            return false;
        }
        // A missing date equals only another missing date; checking this first keeps the instant
        // comparison below from throwing.
        if (dateTime == null || other == null) {
            return dateTime == null && other == null;
        }
        // Compares the millisecond values, so a Time matches any Date of the same instant.
        return dateTime.getTime() == other.getTime();
    }

    /** Agrees with equals and with Date.hashCode of the same instant. */
    @Override
    public int hashCode() {
        return dateTime == null ? 0 : dateTime.hashCode();
    }

    @Override
    public String toString() {
        return "Time["
                + "dateTime=" + dateTime
                + "]";
    }
}
