package com.weldaza.fma.model;

/**
 * The rewards account (points balance, status, name) of a customer, looked up by email.
 */
public class GetBalanceResponse {

    /**
     * Defaults to false, so a response never filled in reads as a failed lookup.
     */
    private boolean success;
    private PKVEntity entity;

    /**
     * @return true when the rewards server found the customer; {@link #getEntity()} is then set
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return the customer's rewards account; null when the lookup failed
     */
    public PKVEntity getEntity() {
        // Check isSuccess or null before reading the account.
        return entity;
    }

    public void setEntity(PKVEntity entity) {
        this.entity = entity;
    }

    @Override
    public String toString() {
        return "GetBalanceResponse [success=" + success + ", entity=" + entity + "]";
    }
}
