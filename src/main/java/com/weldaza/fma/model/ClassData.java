package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One class (a single occurrence of a class schedule), as read from a Class element. Its state for
 * the booking buttons is derived by getClassState.
 */
public class ClassData implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 7191084624329194738L;

    /** State of a class as far as the client's booking is concerned. */
    public enum ClassRowState {
        /** The class can be booked. */
        AVAILABLE,
        /** No place is left and no waitlist is offered. */
        FULL,
        /** No place is left but the client can join the waitlist. */
        HAS_WAITLIST,
        /** The client is on the waitlist of the class. */
        WAITLISTED,
        /** The client is booked into the class. */
        RESERVED,
        /** The class was cancelled. */
        CANCELED,
        /** The class is inactive, or the back end does not accept bookings for it now. */
        NOT_AVAILABLE,
        /**
         * The gym does not allow booking from the app; the class can still be added to the
         * calendar.
         */
        NOT_BOOKABLE
    }

    // The back end's class id.
    private Integer id;
    // Id of the schedule the class belongs to.
    private Integer classScheduleId;
    private Integer semesterId;
    private String action;
    // Places of the class.
    private Integer maxCapacity;
    // Places that can be booked online.
    private Integer webCapacity;
    // Places booked in total.
    private Integer totalBooked;
    private Integer totalBookedWaitlist;
    // Places booked online.
    private Integer webBooked;
    private Boolean isCanceled;
    // Whether the back end accepts bookings for the class now.
    private Boolean isAvailable;
    private Boolean isWaitlistAvailable;
    private Boolean active;
    // Whether the signed-in client is booked into the class.
    private Boolean isEnrolled;
    private Boolean hideCancel;
    // Whether the staff member substitutes the regular one.
    private Boolean substitute;
    private Date startDateTime;
    private Date endDateTime;
    private Staff staff;
    // Room of the class; may be null.
    private Resource resource;
    private Location location;
    private ClassDescription classDescription;
    // Visits of the signed-in client to the class; may be null.
    private List<Visit> visits;
    // Clients a booking was made for; may be null.
    private List<Client> clients;
    // Messages of the server, such as booking errors; may be null.
    private List<String> messages;
    // The client's waitlist place; set by the app, not by the server.
    private WaitlistEntry waitlistEntry;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getClassScheduleId() {
        return classScheduleId;
    }

    public void setClassScheduleId(Integer classScheduleId) {
        this.classScheduleId = classScheduleId;
    }

    public void setSemesterId(Integer semesterId) {
        this.semesterId = semesterId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(Integer maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public void setWebCapacity(Integer webCapacity) {
        this.webCapacity = webCapacity;
    }

    public Integer getTotalBooked() {
        return totalBooked;
    }

    public void setTotalBooked(Integer totalBooked) {
        this.totalBooked = totalBooked;
    }

    public void setTotalBookedWaitlist(Integer totalBookedWaitlist) {
        this.totalBookedWaitlist = totalBookedWaitlist;
    }

    public void setWebBooked(Integer webBooked) {
        this.webBooked = webBooked;
    }

    public Boolean getIsCanceled() {
        return isCanceled;
    }

    public void setIsCanceled(Boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public Boolean getIsWaitlistAvailable() {
        return isWaitlistAvailable;
    }

    public void setIsWaitlistAvailable(Boolean isWaitlistAvailable) {
        this.isWaitlistAvailable = isWaitlistAvailable;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setIsEnrolled(Boolean isEnrolled) {
        this.isEnrolled = isEnrolled;
    }

    public void setHideCancel(Boolean hideCancel) {
        this.hideCancel = hideCancel;
    }

    /** Returns whether the staff member is a substitute; a missing value reads as false. */
    public Boolean getSubstitute() {
        // Returning Boolean.FALSE lets callers unbox without a null check.
        return substitute != null ? substitute : Boolean.FALSE;
    }

    public void setSubstitute(Boolean substitute) {
        this.substitute = substitute;
    }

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

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(ClassDescription classDescription) {
        this.classDescription = classDescription;
    }

    public List<Visit> getVisits() {
        return visits;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public WaitlistEntry getWaitlistEntry() {
        return waitlistEntry;
    }

    public void setWaitlistEntry(WaitlistEntry waitlistEntry) {
        this.waitlistEntry = waitlistEntry;
    }

    /**
     * Returns the state of the class, checked in this order: CANCELED when the class is cancelled;
     * WAITLISTED when a waitlist entry is attached; RESERVED when the client is enrolled;
     * NOT_AVAILABLE when the class is inactive, or when the back end refuses bookings while places
     * are left; NOT_BOOKABLE when mobile sign-up is not allowed; FULL or, with a waitlist,
     * HAS_WAITLIST when no place is left; AVAILABLE otherwise.
     *
     * @param allowMobileSignup whether the gym allows booking from the app
     */
    public ClassRowState getClassState(boolean allowMobileSignup) {
        // The order decides which state wins when several flags are set. A cancelled class reads
        // CANCELED even if the client is enrolled.
        if (Boolean.TRUE.equals(isCanceled)) {
            return ClassRowState.CANCELED;
        }
        // The entry is attached by the app and setClassData leaves it alone, so a waitlisted class
        // keeps this state after a refresh. It also outranks isEnrolled.
        if (waitlistEntry != null) {
            return ClassRowState.WAITLISTED;
        }
        if (Boolean.TRUE.equals(isEnrolled)) {
            return ClassRowState.RESERVED;
        }
        // Flags are compared with Boolean.TRUE or FALSE, so a null flag counts as neither. A null
        // active, for example, never gives NOT_AVAILABLE.
        if (Boolean.FALSE.equals(active)) {
            return ClassRowState.NOT_AVAILABLE;
        }
        boolean full = isFull();
        // Only a class with places left reads NOT_AVAILABLE here. When isAvailable is false and
        // isFull is true, the class goes on to FULL or HAS_WAITLIST. For example, with sign-up
        // allowed, isAvailable false and isWaitlistAvailable true give HAS_WAITLIST.
        if (!full && Boolean.FALSE.equals(isAvailable)) {
            return ClassRowState.NOT_AVAILABLE;
        }
        // This comes after the cancelled, waitlisted, reserved and not-available checks, so those
        // states still show when the gym does not allow booking from the app.
        if (!allowMobileSignup) {
            return ClassRowState.NOT_BOOKABLE;
        }
        if (full) {
            return Boolean.TRUE.equals(isWaitlistAvailable)
                    ? ClassRowState.HAS_WAITLIST : ClassRowState.FULL;
        }
        return ClassRowState.AVAILABLE;
    }

    /**
     * Returns the state of the class as if mobile sign-up were allowed. Meant for the checks that
     * do not depend on that setting: CANCELED, NOT_AVAILABLE and RESERVED.
     */
    public ClassRowState getClassState() {
        // With true the NOT_BOOKABLE branch is never taken, so this never returns NOT_BOOKABLE.
        return getClassState(true);
    }

    /**
     * True when no place is left: all places, or all of a positive number of online places, are
     * booked, or the back end refuses bookings and offers the waitlist instead.
     */
    private boolean isFull() {
        // hasCapacityInfo guards the unboxing, since comparing a null Integer would throw
        // NullPointerException. For example, 20 places with 20 booked is full, and 21 booked is
        // also full.
        if (hasCapacityInfo() && totalBooked >= maxCapacity) {
            return true;
        }
        // A web capacity of 0 or null skips this test rather than marking the class full. For
        // example, 5 online places with 5 booked online is full even when only 12 of 20 places are
        // booked.
        if (webCapacity != null && webCapacity > 0
                && webBooked != null && webBooked >= webCapacity) {
            return true;
        }
        // Both flags are needed; a refused booking without a waitlist is not counted as full.
        return Boolean.FALSE.equals(isAvailable) && Boolean.TRUE.equals(isWaitlistAvailable);
    }

    /** True when both the capacity and the number of booked places are known. */
    public boolean hasCapacityInfo() {
        return maxCapacity != null && totalBooked != null;
    }

    /** True when the class has no time yet, which the server marks with equal start and end. */
    public boolean isClassTimeTBD() {
        // A null start also reads as TBD; a null end with a set start does not.
        return startDateTime == null || startDateTime.equals(endDateTime);
    }

    /**
     * Returns the messages of the class followed by those of its clients. An empty list means the
     * server reported no error.
     */
    public List<String> getMergedMessages() {
        // A new list is built on each call, so callers may change it without touching the fields.
        // Duplicate messages are kept.
        List<String> merged = new ArrayList<String>();
        if (messages != null) {
            merged.addAll(messages);
        }
        if (clients != null) {
            for (Client client : clients) {
                // Null clients and clients without messages are skipped; the rest follow the order
                // of the clients list.
                if (client != null && client.getMessages() != null) {
                    merged.addAll(client.getMessages());
                }
            }
        }
        return merged;
    }

    /**
     * Copies the fields the server sends from the given class into this one, so that screens
     * holding this instance see the fresher data. The waitlist entry, which the app attaches, is
     * kept. A null class leaves this one unchanged.
     */
    public void setClassData(ClassData classData) {
        if (classData == null) {
            return;
        }
        // Every server field is overwritten, nulls included, so a field missing from classData is
        // cleared here. Lists, dates and nested objects are shared with classData, not copied.
        this.id = classData.id;
        this.classScheduleId = classData.classScheduleId;
        this.semesterId = classData.semesterId;
        this.action = classData.action;
        this.maxCapacity = classData.maxCapacity;
        this.webCapacity = classData.webCapacity;
        this.totalBooked = classData.totalBooked;
        this.totalBookedWaitlist = classData.totalBookedWaitlist;
        this.webBooked = classData.webBooked;
        this.isCanceled = classData.isCanceled;
        this.isAvailable = classData.isAvailable;
        this.isWaitlistAvailable = classData.isWaitlistAvailable;
        this.active = classData.active;
        this.isEnrolled = classData.isEnrolled;
        this.hideCancel = classData.hideCancel;
        this.substitute = classData.substitute;
        this.startDateTime = classData.startDateTime;
        this.endDateTime = classData.endDateTime;
        this.staff = classData.staff;
        this.resource = classData.resource;
        this.location = classData.location;
        this.classDescription = classData.classDescription;
        this.visits = classData.visits;
        this.clients = classData.clients;
        this.messages = classData.messages;
    }

    @Override
    public String toString() {
        return "ClassData["
                + "id=" + id
                + ", classScheduleId=" + classScheduleId
                + ", semesterId=" + semesterId
                + ", action=" + action
                + ", maxCapacity=" + maxCapacity
                + ", webCapacity=" + webCapacity
                + ", totalBooked=" + totalBooked
                + ", totalBookedWaitlist=" + totalBookedWaitlist
                + ", webBooked=" + webBooked
                + ", isCanceled=" + isCanceled
                + ", isAvailable=" + isAvailable
                + ", isWaitlistAvailable=" + isWaitlistAvailable
                + ", active=" + active
                + ", isEnrolled=" + isEnrolled
                + ", hideCancel=" + hideCancel
                + ", substitute=" + substitute
                + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime
                + ", staff=" + staff
                + ", resource=" + resource
                + ", location=" + location
                + ", classDescription=" + classDescription
                + ", visits=" + visits
                + ", clients=" + clients
                + ", messages=" + messages
                + ", waitlistEntry=" + waitlistEntry
                + "]";
    }
}
