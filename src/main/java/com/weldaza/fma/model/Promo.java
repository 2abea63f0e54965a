package com.weldaza.fma.model;

import java.io.Serializable;

/** One promotion page of a promos group, as built from the app server's JSON. */
public class Promo implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 5631490522172207130L;

    /**
     * The title and url are returned as sent, with no empty-string fallback, so both can be null.
     */
    private String title;
    // Address of the promo image.
    private String url;
    // Address opened when the promo is tapped; may be null or empty.
    private String link;
    // Name under which views of this promo are logged.
    private String flurryIdentifier;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Check for both null and empty before opening the link.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFlurryIdentifier() {
        return flurryIdentifier;
    }

    public void setFlurryIdentifier(String flurryIdentifier) {
        this.flurryIdentifier = flurryIdentifier;
    }

    @Override
    public String toString() {
        return "Promo["
                + "title=" + title
                + ", url=" + url
                + ", link=" + link
                + ", flurryIdentifier=" + flurryIdentifier
                + "]";
    }
}
