package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A tab of the back end's client mode (a menu entry of the schedule), as read from a
 * client-mode-tab row. Its kind is derived from its flags.
 */
public class MBOTab implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -3227242109626234762L;

    /**
     * Kind of a tab. The lower-case names are used as they stand; renaming them changes their
     * name() strings.
     */
    public enum MBOTabType {
        /** Appointments. */
        appointment,
        /** Workshops. */
        enrollment,
        /** Any other tab; shown as a header of the menu. */
        link,
        /** Classes. */
        reservation
    }

    private Integer tabID;
    // May contain HTML.
    private String name;
    /**
     * An int defaulting to 0, so a tab whose order was never set sorts before any tab with a
     * positive order.
     */
    private int sortOrder;
    // Set for a classes tab.
    private Boolean isReservation;
    // Set for a workshops tab.
    private Boolean isEnrollment;
    // Set for an appointments tab.
    private Boolean isAppointment;
    // The raw TypeGroupIDs text: the program ids of the tab, comma separated.
    private String programIDs;
    // The raw TabData text.
    private String data;

    /**
     * Boxed; null when the row carried no id.
     */
    public Integer getTabID() {
        return tabID;
    }

    public void setTabID(Integer tabID) {
        this.tabID = tabID;
    }

    /**
     * Returns the name, or an empty string when none was sent, so that it can be rendered as HTML
     * directly.
     */
    public String getName() {
        // toString still prints the raw field, so a missing name shows there as null.
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the tab's place in the menu; lower comes first
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * More than one flag may be set at once; getTabType then decides the kind by its fixed order.
     */
    public void setIsReservation(Boolean isReservation) {
        this.isReservation = isReservation;
    }

    public void setIsEnrollment(Boolean isEnrollment) {
        this.isEnrollment = isEnrollment;
    }

    public void setIsAppointment(Boolean isAppointment) {
        this.isAppointment = isAppointment;
    }

    /**
     * Returned unsplit and possibly null; for example "12,15" holds two program ids, and any
     * spaces stay as sent.
     */
    public String getProgramIDs() {
        return programIDs;
    }

    public void setProgramIDs(String programIDs) {
        this.programIDs = programIDs;
    }

    /**
     * Stored as raw text, unparsed.
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns the kind of the tab from its flags, checked in the order reservation, enrollment,
     * appointment. A tab with none of the flags is a link.
     */
    public MBOTabType getTabType() {
        // Boolean.TRUE.equals treats null the same as false and avoids unboxing a null flag. A tab
        // flagged both reservation and appointment reads as reservation.
        if (Boolean.TRUE.equals(isReservation)) {
            return MBOTabType.reservation;
        }
        if (Boolean.TRUE.equals(isEnrollment)) {
            return MBOTabType.enrollment;
        }
        if (Boolean.TRUE.equals(isAppointment)) {
            return MBOTabType.appointment;
        }
        return MBOTabType.link;
    }

    @Override
    public String toString() {
        return "MBOTab["
                + "tabID=" + tabID
                + ", name=" + name
                + ", sortOrder=" + sortOrder
                + ", isReservation=" + isReservation
                + ", isEnrollment=" + isEnrollment
                + ", isAppointment=" + isAppointment
                + ", programIDs=" + programIDs
                + ", data=" + data
                + "]";
    }
}
