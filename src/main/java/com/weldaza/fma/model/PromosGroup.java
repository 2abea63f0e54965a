package com.weldaza.fma.model;

import java.io.Serializable;

/** A named group of promos shown as one menu section. Its id selects the promos fetched for it. */
public class PromosGroup implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 1598630147971859744L;

    // Primitive so that the menu can cast it to an int menu id.
    private long id;
    private String name;
    // The FontAwesome character shown next to the name.
    private char fontAwesomeIcon;

    /**
     * A cast to int keeps only the low 32 bits, so an id above 2147483647 becomes a different,
     * possibly negative, menu id.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getFontAwesomeIcon() {
        return fontAwesomeIcon;
    }

    public void setFontAwesomeIcon(char fontAwesomeIcon) {
        this.fontAwesomeIcon = fontAwesomeIcon;
    }

    @Override
    public String toString() {
        return "PromosGroup["
                + "id=" + id
                + ", name=" + name
                + ", fontAwesomeIcon=" + fontAwesomeIcon
                + "]";
    }
}
