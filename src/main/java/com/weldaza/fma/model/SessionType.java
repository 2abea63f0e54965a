package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * An appointment or class session type, as read from a SessionType element or a FunctionDataXml
 * row.
 */
public class SessionType implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -7008913029615626493L;

    private Integer id;
    // May contain HTML.
    private String name;
    /**
     * programID has no getter; toString is the only place it is read.
     */
    private Integer programID;
    // Used as the section key when appointments are grouped by program.
    private String programName;
    // May contain HTML.
    private String description;
    // Length of a session in minutes; null when unknown.
    private Integer defaultTimeLength;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public void setProgramID(Integer programID) {
        this.programID = programID;
    }

    /**
     * Returned as sent, so unlike the name and description it can be null.
     */
    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /**
     * Returns the description, or an empty string when none was sent, so that it can be rendered as
     * HTML directly.
     */
    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returned boxed, so unboxing a null length to an int throws NullPointerException.
     */
    public Integer getDefaultTimeLength() {
        return defaultTimeLength;
    }

    public void setDefaultTimeLength(Integer defaultTimeLength) {
        this.defaultTimeLength = defaultTimeLength;
    }

    @Override
    public String toString() {
        // Prints the raw name and description, which show null where the getters give an empty
        // string.
        return "SessionType["
                + "id=" + id
                + ", name=" + name
                + ", programID=" + programID
                + ", programName=" + programName
                + ", description=" + description
                + ", defaultTimeLength=" + defaultTimeLength
                + "]";
    }
}
