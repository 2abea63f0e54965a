package com.weldaza.fma.model;

import java.util.Date;

/** A voucher the client obtained by redeeming points. */
public class PKVVoucher {

    /** The voucher status the rewards server gives a voucher that has not been used yet. */
    private static final String STATUS_UNUSED = "UNUSED";

    /**
     * perkID, locationID, pointsDeducted, externalCouponCode and externalLocationID have setters
     * but no getters; toString is the only place they are read.
     */
    private long perkID;
    private long locationID;
    private int pointsDeducted;
    // Status text of the rewards server, such as UNUSED or USED.
    private String voucherStatus;
    private String perkTitle;
    private String externalCouponCode;
    private String voucherCode;
    private Date expireDate;
    private String externalLocationID;
    private String locationName;
    private String finePrint;

    public void setPerkID(long perkID) {
        this.perkID = perkID;
    }

    public void setLocationID(long locationID) {
        this.locationID = locationID;
    }

    public void setPointsDeducted(int pointsDeducted) {
        this.pointsDeducted = pointsDeducted;
    }

    public String getVoucherStatus() {
        return voucherStatus;
    }

    public void setVoucherStatus(String voucherStatus) {
        this.voucherStatus = voucherStatus;
    }

    /**
     * Returns the perk title, or an empty string when none was sent, so that it can be rendered as
     * HTML directly.
     */
    public String getPerkTitle() {
        // Only the title gets this fallback. The status, voucher code, location name and fine
        // print getters can return null.
        return perkTitle != null ? perkTitle : "";
    }

    public void setPerkTitle(String perkTitle) {
        this.perkTitle = perkTitle;
    }

    public void setExternalCouponCode(String externalCouponCode) {
        this.externalCouponCode = externalCouponCode;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    /**
     * Returns the stored Date itself, so changing it through the result changes this voucher too.
     */
    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setExternalLocationID(String externalLocationID) {
        this.externalLocationID = externalLocationID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    /**
     * True when the voucher has not been used yet, that is when its status is
     * {@link #STATUS_UNUSED} (case ignored). A missing status counts as used.
     */
    public boolean isUnused() {
        // Calling equalsIgnoreCase on the constant keeps a null status from throwing; it simply
        // gives false.
        return STATUS_UNUSED.equalsIgnoreCase(voucherStatus);
    }

    @Override
    public String toString() {
        return "PKVVoucher["
                + "perkID=" + perkID
                + ", locationID=" + locationID
                + ", pointsDeducted=" + pointsDeducted
                + ", voucherStatus=" + voucherStatus
                + ", perkTitle=" + perkTitle
                + ", externalCouponCode=" + externalCouponCode
                + ", voucherCode=" + voucherCode
                + ", expireDate=" + expireDate
                + ", externalLocationID=" + externalLocationID
                + ", locationName=" + locationName
                + ", finePrint=" + finePrint
                + "]";
    }
}
