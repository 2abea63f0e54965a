package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/** The description shared by all classes of one class schedule. */
public class ClassDescription implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 6319930378783512603L;

    /**
     * Each field stays null until its setter runs; only name and description have getters that
     * never return null.
     */
    private Integer id;
    // May contain HTML.
    private String name;
    // May contain HTML.
    private String description;
    private String prereq;
    private String notes;
    private Date lastUpdated;
    private Program program;
    private SessionType sessionType;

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
        // Callers never get null, so a missing name and an empty one look the same.
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the description, or an empty string when none was sent, so that it can be passed to
     * Html.fromHtml directly.
     */
    public String getDescription() {
        // As with the name, an empty description cannot be told from a missing one.
        return description != null ? description : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrereq(String prereq) {
        this.prereq = prereq;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Program getProgram() {
        return program;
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

    @Override
    public String toString() {
        // This prints the raw fields, HTML included, and prints null where nothing was sent,
        // unlike the getters.
        return "ClassDescription["
                + "id=" + id
                + ", name=" + name
                + ", description=" + description
                + ", prereq=" + prereq
                + ", notes=" + notes
                + ", lastUpdated=" + lastUpdated
                + ", program=" + program
                + ", sessionType=" + sessionType
                + "]";
    }
}
