package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * One extra link of the gym's contact page. Both fields stay null for a JSON entry that is not an
 * object.
 */
public class ExtraLink implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -7947745073807155421L;

    /**
     * Neither setter checks its value, so either field may be null and the getters return it as
     * stored.
     */
    private String url;
    private String label;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "ExtraLink["
                + "url=" + url
                + ", label=" + label
                + "]";
    }
}
