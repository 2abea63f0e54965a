package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The vouchers a customer got by redeeming points, expanded into their details.
 */
public class PKVGetVouchersResponse {

    /**
     * Defaults to false, so a response that was never filled in reads as failed.
     */
    private boolean success;
    private List<PKVVoucher> expanded = new ArrayList<PKVVoucher>();

    /**
     * @return true when the rewards server returned the vouchers
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return the vouchers with their details; never null, and mutable, as callers sort it in
     *         place
     */
    public List<PKVVoucher> getExpanded() {
        return expanded;
    }

    /**
     * Sets the vouchers; null is kept as an empty list.
     */
    public void setExpanded(List<PKVVoucher> expanded) {
        // Keeps the caller's list, not a copy; sorting the list returned by getExpanded also sorts
        // the caller's list.
        this.expanded = expanded != null ? expanded : new ArrayList<PKVVoucher>();
    }

    @Override
    public String toString() {
        return "PKVGetVouchersResponse [success=" + success + ", expanded=" + expanded + "]";
    }
}
