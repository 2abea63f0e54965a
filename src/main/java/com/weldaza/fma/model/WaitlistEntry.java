/*
 * Holds one waitlist row from the server; its setters fill it field by field, and it is passed
 * around as a Serializable object. Only some values have getters: id, position, class id, class
 * name, start and end date-times, location name and confirmed. The other fields are kept so that
 * they travel with the object and show in toString. equals is not overridden, so two entries read
 * separately with the same id are not equal, and a HashSet keeps both.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/** A place of the client on a class waitlist, as read from a waitlist-entries row. */
public class WaitlistEntry implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 6663696847569861441L;

    // Id of the waitlist entry.
    private Long id;
    // Position on the waitlist, 0 for the first.
    private Integer position;
    /**
     * Like every non-transient field here, it is written out when the entry is serialized, even
     * where no getter reads it back.
     */
    private Integer classID;
    private String clientID;
    private String rssID;
    private String firstName;
    private String lastName;
    private Integer classScheduleID;
    private Integer classDescriptionID;
    // May contain HTML.
    private String className;
    // The class description text, unlike ClassData's description object.
    private String classDescription;
    private Integer sessionTypeID;
    /**
     * The class day and the start and end times are stored apart from startDateTime and
     * endDateTime. Only that combined pair has getters, so it is the pair other classes can read.
     */
    private Date classDate;
    private Date startTime;
    private Date endTime;
    private Date startDateTime;
    private Date endDateTime;
    private Integer trainerID;
    // Trainer's first name.
    private String trFirstName;
    private String trLastName;
    private String bio;
    private Date enrollmentDateForward;
    /**
     * Kept as the text the server sent rather than a Date, so nothing is parsed and toString
     * prints it unchanged.
     */
    private String requestDateTime;
    private String web;
    private Integer locationID;
    private String locationName;
    // Whether the client confirmed the waitlist place; null when unknown.
    private Boolean confirmed;

    public Long getID() {
        return id;
    }

    public void setID(Long id) {
        this.id = id;
    }

    /**
     * Position is an Integer and may be null when the row had none; unboxing it into an int then
     * throws NullPointerException.
     */
    public Integer getPosition() {
        return position;
    }

    /**
     * No range check is made, so a null or negative position is stored as given.
     */
    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getClassID() {
        return classID;
    }

    public void setClassID(Integer classID) {
        this.classID = classID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setRSSID(String rssID) {
        this.rssID = rssID;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setClassScheduleID(Integer classScheduleID) {
        this.classScheduleID = classScheduleID;
    }

    public void setClassDescriptionID(Integer classDescriptionID) {
        this.classDescriptionID = classDescriptionID;
    }

    /**
     * Returns the class name, or an empty string when none was sent, so that it can be rendered as
     * HTML directly.
     */
    public String getClassName() {
        // The field itself stays null. With no class name, getClassName gives "" while toString
        // still prints "className=null".
        return className != null ? className : "";
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassDescription(String classDescription) {
        this.classDescription = classDescription;
    }

    public void setSessionTypeID(Integer sessionTypeID) {
        this.sessionTypeID = sessionTypeID;
    }

    public void setClassDate(Date classDate) {
        this.classDate = classDate;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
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

    public void setTrainerID(Integer trainerID) {
        this.trainerID = trainerID;
    }

    public void setTrFirstName(String trFirstName) {
        this.trFirstName = trFirstName;
    }

    public void setTrLastName(String trLastName) {
        this.trLastName = trLastName;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setEnrollmentDateForward(Date enrollmentDateForward) {
        this.enrollmentDateForward = enrollmentDateForward;
    }

    public void setRequestDateTime(String requestDateTime) {
        this.requestDateTime = requestDateTime;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setLocationID(Integer locationID) {
        this.locationID = locationID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * May return null, unlike Visit.isConfirmed, which turns a missing value into true. Writing if
     * (getConfirmed()) throws NullPointerException on null, while
     * Boolean.TRUE.equals(getConfirmed()) treats null as not confirmed.
     */
    public Boolean getConfirmed() {
        return confirmed;
    }

    /**
     * Null is kept as null here, not mapped to true as Visit.setConfirmed does, so an unknown
     * state stays distinguishable from a confirmed one.
     */
    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public String toString() {
        // Lists every field, including the many without getters, so this string is the one place
        // the whole row can be seen, for example in a log.
        return "WaitlistEntry["
                + "id=" + id
                + ", position=" + position
                + ", classID=" + classID
                + ", clientID=" + clientID
                + ", rssID=" + rssID
                + ", firstName=" + firstName
                + ", lastName=" + lastName
                + ", classScheduleID=" + classScheduleID
                + ", classDescriptionID=" + classDescriptionID
                + ", className=" + className
                + ", classDescription=" + classDescription
                + ", sessionTypeID=" + sessionTypeID
                + ", classDate=" + classDate
                + ", startTime=" + startTime
                + ", endTime=" + endTime
                + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime
                + ", trainerID=" + trainerID
                + ", trFirstName=" + trFirstName
                + ", trLastName=" + trLastName
                + ", bio=" + bio
                + ", enrollmentDateForward=" + enrollmentDateForward
                + ", requestDateTime=" + requestDateTime
                + ", web=" + web
                + ", locationID=" + locationID
                + ", locationName=" + locationName
                + ", confirmed=" + confirmed
                + "]";
    }
}
