package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A program (service category) of the gym, as read from a Program element. Held by class
 * descriptions, appointments and client services.
 */
public class Program implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 3747570660987036441L;

    // Program id; unboxed by callers that collect program ids.
    private Integer id;
    private String name;
    // "Enrollment" for workshops; other values are class or appointment programs.
    private String scheduleType;

    /**
     * May return null, and a caller that unboxes the id to an int then throws
     * NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The name has no getter; toString is the only place it is read.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    @Override
    public String toString() {
        return "Program["
                + "id=" + id
                + ", name=" + name
                + ", scheduleType=" + scheduleType
                + "]";
    }
}
