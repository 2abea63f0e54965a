/*
 * Holds one pricing option a client owns. Callers fill it through the setters and read its name,
 * its payment, activation and expiry dates, its session counts and its current flag through the
 * getters. Only the current flag's getter changes the stored value, turning a missing flag into
 * false; every other getter returns its field exactly as it was set.
 */
package com.weldaza.fma.model;

import java.util.Date;

/** A pricing option (series, membership) the client owns, as read from a ClientService element. */
public class ClientService {

    private Long clientServiceId;
    private String name;
    private Date paymentDate;
    private Date activeDate;
    private Date expirationDate;
    private Program program;
    // Whether the service can be used now.
    private Boolean current;
    // Number of sessions bought.
    private Integer count;
    // Number of sessions left.
    private Integer remaining;

    public void setClientServiceId(Long clientServiceId) {
        this.clientServiceId = clientServiceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public Date getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(Date activeDate) {
        this.activeDate = activeDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    /** Returns whether the service is current; a missing value reads as false. */
    public Boolean getCurrent() {
        // A null flag returns Boolean.FALSE, so callers can unbox the result without a null check.
        // The field itself stays null.
        return current != null ? current : Boolean.FALSE;
    }

    public void setCurrent(Boolean current) {
        this.current = current;
    }

    /**
     * Returns null when the count was never set, and unboxing that null to int throws
     * NullPointerException.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Returns null when never set, as with the count, so check for null before doing arithmetic
     * such as count minus remaining.
     */
    public Integer getRemaining() {
        return remaining;
    }

    public void setRemaining(Integer remaining) {
        this.remaining = remaining;
    }

    @Override
    public String toString() {
        // Prints the raw current field, so a missing flag shows here as null even though
        // getCurrent reports false.
        return "ClientService["
                + "clientServiceId=" + clientServiceId
                + ", name=" + name
                + ", paymentDate=" + paymentDate
                + ", activeDate=" + activeDate
                + ", expirationDate=" + expirationDate
                + ", program=" + program
                + ", current=" + current
                + ", count=" + count
                + ", remaining=" + remaining
                + "]";
    }
}
