package com.weldaza.fma.model;

import java.io.Serializable;

/** A perk of the rewards programme: a way to earn points or a reward to redeem points for. */
public class Perk implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -2227674587687769585L;

    /** Type of a perk that earns points. */
    private static final String TYPE_EARN = "EARN";
    /** Type of a perk that points are redeemed for. */
    private static final String TYPE_REDEEM = "REDEEM";

    /**
     * Primitive, so an id that was never set reads as 0.
     */
    private long id;
    private String title;
    // TYPE_EARN or TYPE_REDEEM.
    private String type;
    // Points earned or needed.
    private int points;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the title, or an empty string when none was sent, so that it can be rendered as HTML
     * directly.
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /** True when this perk earns points (type EARN). */
    public boolean isEarn() {
        // Both checks are exact and case-sensitive. A null type, or one such as "earn", makes
        // isEarn and isRedeem both false.
        return TYPE_EARN.equals(type);
    }

    /** True when points are redeemed for this perk (type REDEEM). */
    public boolean isRedeem() {
        return TYPE_REDEEM.equals(type);
    }

    @Override
    public String toString() {
        // Prints the raw title, which shows null where getTitle gives an empty string.
        return "Perk["
                + "id=" + id
                + ", title=" + title
                + ", type=" + type
                + ", points=" + points
                + "]";
    }
}
