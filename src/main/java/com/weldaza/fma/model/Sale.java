/*
 * Holds one sale of the client's purchase history in mutable fields that callers fill through
 * setters. Callers can read back its day, its full date and time, and its location. The id and the
 * time are only written, and they appear only in toString.
 */
package com.weldaza.fma.model;

import java.util.Date;

/** A sale of the client's purchase history. */
public class Sale {

    private Long saleId;
    private Date saleTime;
    // Day of the sale, used as the section header.
    private Date saleDate;
    // Full date and time of the sale.
    private Date saleDateTime;
    /**
     * The setter stores the caller's Location object itself, so later changes to that object also
     * change this sale.
     */
    private Location location;

    public void setSaleId(Long saleId) {
        this.saleId = saleId;
    }

    public void setSaleTime(Date saleTime) {
        this.saleTime = saleTime;
    }

    public Date getSaleDate() {
        return saleDate;
    }

    /**
     * Stores the given Date object itself, not a copy, so a caller changing that Date later
     * changes this sale's section header.
     */
    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }

    public Date getSaleDateTime() {
        return saleDateTime;
    }

    public void setSaleDateTime(Date saleDateTime) {
        this.saleDateTime = saleDateTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "Sale["
                + "saleId=" + saleId
                + ", saleTime=" + saleTime
                + ", saleDate=" + saleDate
                + ", saleDateTime=" + saleDateTime
                + ", location=" + location
                + "]";
    }
}
