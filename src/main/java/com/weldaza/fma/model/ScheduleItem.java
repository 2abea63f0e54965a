package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A bookable block of a staff member's schedule for one session type. Copies are made with clone()
 * when a block is split into appointment slots.
 */
public class ScheduleItem implements Cloneable, Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -6540708816241194336L;

    private Integer id;
    private Staff staff;
    private SessionType sessionType;
    private Location location;
    private Date startDateTime;
    private Date endDateTime;
    // Latest start time that can still be booked.
    private Date bookableEndDateTime;

    public void setId(Integer id) {
        this.id = id;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns the stored Date itself. Changing it changes this item but, after clone(), not the
     * copy.
     */
    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Date getBookableEndDateTime() {
        return bookableEndDateTime;
    }

    public void setBookableEndDateTime(Date bookableEndDateTime) {
        this.bookableEndDateTime = bookableEndDateTime;
    }

    /**
     * Returns a copy of this item. The dates are copied, the staff, session type and location are
     * shared with this item.
     */
    @Override
    public ScheduleItem clone() {
        ScheduleItem copy;
        try {
            // Field-by-field copy, so staff, sessionType and location stay the same objects in
            // both items.
            copy = (ScheduleItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen: this class implements Cloneable.
            throw new AssertionError(e);
        }
        // super.clone() copies only references. Without these copies a slot and its block would
        // share Date objects, and moving a slot's time with setTime would move the block's too.
        copy.startDateTime = copyOf(startDateTime);
        copy.endDateTime = copyOf(endDateTime);
        copy.bookableEndDateTime = copyOf(bookableEndDateTime);
        return copy;
    }

    private static Date copyOf(Date date) {
        // A null date stays null, so an unset time is unset in the copy as well.
        return date == null ? null : new Date(date.getTime());
    }

    @Override
    public String toString() {
        return "ScheduleItem["
                + "id=" + id
                + ", staff=" + staff
                + ", sessionType=" + sessionType
                + ", location=" + location
                + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime
                + ", bookableEndDateTime=" + bookableEndDateTime
                + "]";
    }
}
