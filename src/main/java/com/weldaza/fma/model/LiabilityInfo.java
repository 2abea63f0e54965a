package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * Represents LiabilityInfo returned from the FMA API
 */
public class LiabilityInfo implements Serializable {

    /**
     * Keeps serialized forms compatible. Changing it breaks deserialization of earlier stored
     * objects.
     */
    private static final long serialVersionUID = -6652307600380583522L;

    // (optional) boolean indicating whether legal liability checkbox should be presented.
    // Default: false
    private boolean enabled;
    // (optional) the HTML or plain text describing the liability. Only shown if "enabled"  =
    // true
    private String liabilityCopy;

    /**
     * A primitive field, so a missing API value reads as false. That matches the documented
     * default.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * May be null. Callers should only display it when isEnabled() returns true.
     */
    public String getLiabilityCopy() {
        return liabilityCopy;
    }

    public void setLiabilityCopy(String liabilityCopy) {
        this.liabilityCopy = liabilityCopy;
    }

    @Override
    public String toString() {
        // String.valueOf turns the primitive flag into "true" or "false". The copy text is printed
        // in full, HTML included.
        return "LiabilityInfo[" + "enabled=" + String.valueOf(enabled) + ", liabilityCopy=" + liabilityCopy + "]";
    }

}
