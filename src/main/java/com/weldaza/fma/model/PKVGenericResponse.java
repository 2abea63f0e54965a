package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a rewards-server action that returns no data (e.g. sending a referral). Success and
 * failure are separate reports: an answer may state neither, and callers then show a generic
 * message.
 */
public class PKVGenericResponse {

    /**
     * Both flags default to false and are set independently; nothing stops both from being true.
     */
    private boolean success;
    private boolean failure;
    /**
     * Starts as an empty list, so getErrors never returns null even when setErrors is never
     * called.
     */
    private List<PKVErrorCode> errors = new ArrayList<PKVErrorCode>();

    /**
     * @return true when the server reported that the action was done
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return true when the server reported that the action was refused; {@link #getErrors()}
     *         then says why
     */
    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    /**
     * @return the errors the server reported, first the main one; never null
     */
    public List<PKVErrorCode> getErrors() {
        // Returns the stored list itself, so changes made by the caller change this response.
        return errors;
    }

    /**
     * Sets the reported errors; null is kept as an empty list.
     */
    public void setErrors(List<PKVErrorCode> errors) {
        // Keeps the caller's list, not a copy.
        this.errors = errors != null ? errors : new ArrayList<PKVErrorCode>();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [success=" + success + ", failure=" + failure
                + ", errors=" + errors + "]";
    }
}
