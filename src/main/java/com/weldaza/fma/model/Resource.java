package com.weldaza.fma.model;

import java.io.Serializable;

/** A bookable resource such as a room, as read from a Resource element. */
public class Resource implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -1509716694611362132L;

    private Integer id;
    // May contain HTML markup.
    private String name;

    /**
     * May return null, and unboxing it to an int then throws NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returned as sent, so it can be null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Resource["
                + "id=" + id
                + ", name=" + name
                + "]";
    }
}
