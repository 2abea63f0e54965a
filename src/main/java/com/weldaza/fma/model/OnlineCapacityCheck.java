/*
 * Holds the result of an online capacity check for one class instance: whether space is free
 * online and the instance's id, both boxed so either may be null.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class OnlineCapacityCheck implements Serializable {

    private static final long serialVersionUID = -6654236500380583522L;

    // true if there is space, false otherwise
    private Boolean onlineSpaceAvail;

    // id of the class instance
    private Integer classInstanceID;

    /**
     * Returns the flag as stored, so callers must check for null before unboxing it into a
     * boolean.
     */
    public Boolean getOnlineSpaceAvail() {
        return onlineSpaceAvail;
    }

    public void setOnlineSpaceAvail(Boolean onlineSpaceAvail) {
        this.onlineSpaceAvail = onlineSpaceAvail;
    }

    public Integer getClassInstanceID() {
        return classInstanceID;
    }

    public void setClassInstanceID(Integer classInstanceID) {
        this.classInstanceID = classInstanceID;
    }

    @Override
    public String toString() {
        return "OnlineCapacityCheck[" + "onlineSpaceAvail=" + onlineSpaceAvail + "classInstanceID=" + classInstanceID + "]";
    }
}
