package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The business's active perks: ways to earn points and rewards to redeem them for.
 */
public class PKVGetPerksResponse {

    private boolean success;
    /**
     * Starts empty and success starts false, so a response that was never filled in reads as
     * failed with no perks.
     */
    private List<Perk> perks = new ArrayList<Perk>();

    /**
     * @return true when the rewards server returned the perks
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return the perks; never null, and mutable, as callers sort it in place
     */
    public List<Perk> getPerks() {
        return perks;
    }

    /**
     * Sets the perks; null is kept as an empty list.
     */
    public void setPerks(List<Perk> perks) {
        // Keeps the caller's list, not a copy; sorting the list returned by getPerks also sorts
        // the caller's list.
        this.perks = perks != null ? perks : new ArrayList<Perk>();
    }

    @Override
    public String toString() {
        return "PKVGetPerksResponse [success=" + success + ", perks=" + perks + "]";
    }
}
