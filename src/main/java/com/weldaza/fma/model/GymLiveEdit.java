package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * Live-edit settings of a gym: the label of the sign-up button and the web pages that replace the
 * in-app booking.
 */
public class GymLiveEdit implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 2593356029147865430L;

    // Text of the sign-up button when live edit is on.
    private String buttonName;
    // Format string taking the class id.
    private String scheduleURL;
    // Format string taking the class schedule id, the class id and the client id.
    private String scheduleDirectURL;

    /**
     * Null until set; there is no default label, so callers need their own text when this is null.
     */
    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getScheduleURL() {
        return scheduleURL;
    }

    /**
     * Stored as given, with no check that it holds exactly one placeholder for the class id.
     */
    public void setScheduleURL(String scheduleURL) {
        this.scheduleURL = scheduleURL;
    }

    public String getScheduleDirectURL() {
        return scheduleDirectURL;
    }

    /**
     * Stored as given; its placeholders must come in the order schedule id, class id, client id
     * for the filled-in address to be right.
     */
    public void setScheduleDirectURL(String scheduleDirectURL) {
        this.scheduleDirectURL = scheduleDirectURL;
    }

    @Override
    public String toString() {
        // Prints both address formats unfilled.
        return "GymLiveEdit["
                + "buttonName=" + buttonName
                + ", scheduleURL=" + scheduleURL
                + ", scheduleDirectURL=" + scheduleDirectURL
                + "]";
    }
}
