package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A visit of the client: a booked class or appointment, as read from a Visit element. Two visits
 * are equal when they have the same id, so a visit read again from the server matches the one kept
 * in an alarm or a notification.
 */
public class Visit implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 8488904692265233177L;

    // The back end's visit id.
    private Long id;
    /**
     * Together with appointmentID and startDateTime, this identifies a visit that has no id; see
     * equals.
     */
    private Integer classID;
    private Integer appointmentID;
    private Client client;
    private Boolean webSignup;
    // Whether the client checked in.
    private Boolean signedIn;
    private Boolean makeUp;
    private Boolean lateCancelled;
    // Name of the class or session type; may contain HTML.
    private String name;
    /**
     * Decides isVisitTimeTBD and, for visits without an id, equality and hash code.
     */
    private Date startDateTime;
    private Date endDateTime;
    private Staff staff;
    private Location location;
    // False only for an unconfirmed waitlist place; a visit is confirmed unless told otherwise.
    private boolean confirmed = true;

    /**
     * Boxed, so a visit without an id is told apart by null rather than by zero.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getClassID() {
        return classID;
    }

    public void setClassID(Integer classID) {
        this.classID = classID;
    }

    public Integer getAppointmentID() {
        return appointmentID;
    }

    public void setAppointmentID(Integer appointmentID) {
        this.appointmentID = appointmentID;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setWebSignup(Boolean webSignup) {
        this.webSignup = webSignup;
    }

    public Boolean getSignedIn() {
        return signedIn;
    }

    public void setSignedIn(Boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setMakeUp(Boolean makeUp) {
        this.makeUp = makeUp;
    }

    public Boolean getLateCancelled() {
        return lateCancelled;
    }

    public void setLateCancelled(Boolean lateCancelled) {
        this.lateCancelled = lateCancelled;
    }

    /**
     * Returns the name, or an empty string when none was sent, so that it can be rendered as HTML
     * directly.
     */
    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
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

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** Sets whether the visit is confirmed. Null counts as confirmed. */
    public void setConfirmed(Boolean confirmed) {
        // Boolean.FALSE.equals avoids unboxing a null, which would throw; only an explicit false
        // clears the flag.
        this.confirmed = !Boolean.FALSE.equals(confirmed);
    }

    /** True when the visit has no time yet, which the server marks with equal start and end. */
    public boolean isVisitTimeTBD() {
        // A missing start counts as not yet timed. A start with a null end does not, because
        // Date.equals(null) is false.
        return startDateTime == null || startDateTime.equals(endDateTime);
    }

    /**
     * Visits are equal when both have the same id. Visits without an id are equal when their class
     * id, appointment id and start time are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Visit)) {
            return false;
        }
        Visit other = (Visit) o;
        // Once either side has an id, the ids alone decide. A visit with an id never equals one
        // without, even when class, appointment and start all match.
        if (id != null || other.id != null) {
            return id != null && id.equals(other.id);
        }
        // Two visits with no id, class id, appointment id or start are equal to each other.
        return equal(classID, other.classID) && equal(appointmentID, other.appointmentID)
                && equal(startDateTime, other.startDateTime);
    }

    /**
     * Depends only on the values equals compares, so it is the same for every copy of a visit,
     * including one read again from the server or passed through an Intent.
     */
    @Override
    public int hashCode() {
        // Must follow the same split as equals. Hashing the other fields of a visit with an id
        // would give equal copies with different details different hashes.
        if (id != null) {
            return id.hashCode();
        }
        int result = classID != null ? classID.hashCode() : 0;
        // Null fields count as 0, in line with equal treating two nulls as equal.
        result = 31 * result + (appointmentID != null ? appointmentID.hashCode() : 0);
        result = 31 * result + (startDateTime != null ? startDateTime.hashCode() : 0);
        return result;
    }

    /**
     * Null-safe equality in which two nulls are equal.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "Visit["
                + "id=" + id
                + ", classID=" + classID
                + ", appointmentID=" + appointmentID
                + ", client=" + client
                + ", webSignup=" + webSignup
                + ", signedIn=" + signedIn
                + ", makeUp=" + makeUp
                + ", lateCancelled=" + lateCancelled
                + ", name=" + name
                + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime
                + ", staff=" + staff
                + ", location=" + location
                + ", confirmed=" + confirmed
                + "]";
    }
}
