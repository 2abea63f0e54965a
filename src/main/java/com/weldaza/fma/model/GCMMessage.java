package com.weldaza.fma.model;

import java.util.Date;

/** A push message of the gym, as listed by the app server. */
public class GCMMessage {

    /**
     * Id and read flag have no getters. They stay 0 and false until set, and only toString shows
     * them.
     */
    private int id;
    private boolean read;
    // May contain HTML.
    private String text;
    // Name of the location that sent the message.
    private String location;
    // Null when the server's date could not be read.
    private Date dateCreated;

    public void setId(int id) {
        this.id = id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Returns the text, or an empty string when none was sent, so that it can be rendered as HTML
     * directly.
     */
    public String getText() {
        // toString shows the raw field, so a missing text is logged there as null.
        return text != null ? text : "";
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    @Override
    public String toString() {
        return "GCMMessage["
                + "id=" + id
                + ", read=" + read
                + ", text=" + text
                + ", location=" + location
                + ", dateCreated=" + dateCreated
                + "]";
    }
}
