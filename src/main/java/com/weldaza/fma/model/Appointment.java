package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An appointment of the client, as read from an Appointment element or prepared by the appointment
 * screen before booking.
 */
public class Appointment implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -2113294744677353720L;

    private Long appointmentID;
    private String action;
    private String status;
    private Date startDateTime;
    private Date endDateTime;
    private Boolean staffRequested;
    private Boolean firstAppointment;
    // Notes the client typed for the booking.
    private String notes;
    private Program program;
    private SessionType sessionType;
    private Location location;
    private Staff staff;
    private Client client;
    // Messages of the server about this appointment, such as booking errors.
    private List<String> messages;

    public Long getAppointmentID() {
        return appointmentID;
    }

    public void setAppointmentID(Long appointmentID) {
        this.appointmentID = appointmentID;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public void setStaffRequested(Boolean staffRequested) {
        this.staffRequested = staffRequested;
    }

    public void setFirstAppointment(Boolean firstAppointment) {
        this.firstAppointment = firstAppointment;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setProgram(Program program) {
        this.program = program;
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

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "Appointment["
                + "appointmentID=" + appointmentID
                + ", action=" + action
                + ", status=" + status
                + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime
                + ", staffRequested=" + staffRequested
                + ", firstAppointment=" + firstAppointment
                + ", notes=" + notes
                + ", program=" + program
                + ", sessionType=" + sessionType
                + ", location=" + location
                + ", staff=" + staff
                + ", client=" + client
                + ", messages=" + messages
                + "]";
    }
}
