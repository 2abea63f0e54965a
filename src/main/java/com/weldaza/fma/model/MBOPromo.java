package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A promotion code of the back end that can discount services in the shopping cart. A promo is
 * limited to a product, a category or a program when the matching id is set.
 */
public class MBOPromo implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 3064564172793352433L;

    private String promotionName;
    private String promotionCode;
    // Discount in percent, for example 10 for 10%.
    private Double discPerc;
    // Discount as an amount of money.
    private Double discAmt;
    /**
     * Null when not sent; check before comparing it with numPromoUsed, which can also be null.
     */
    private Integer maxNumberOfUses;
    private Integer daysFromCloseDate;
    private Integer numPromoUsed;
    /**
     * The three restriction ids are boxed: null means the promo is not limited to any category,
     * product or program.
     */
    private Long categoryID;
    private String categoryName;
    private Long productID;
    private Long supplierID;
    private Long programID;
    private String programName;
    // Last day the promo can be used; null when open-ended.
    private Date closeDate;

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    /**
     * Nothing here makes the percent and the amount exclusive; either, both or neither may be set.
     */
    public Double getDiscPerc() {
        return discPerc;
    }

    public void setDiscPerc(Double discPerc) {
        this.discPerc = discPerc;
    }

    public Double getDiscAmt() {
        return discAmt;
    }

    public void setDiscAmt(Double discAmt) {
        this.discAmt = discAmt;
    }

    public Integer getMaxNumberOfUses() {
        return maxNumberOfUses;
    }

    public void setMaxNumberOfUses(Integer maxNumberOfUses) {
        this.maxNumberOfUses = maxNumberOfUses;
    }

    public void setDaysFromCloseDate(Integer daysFromCloseDate) {
        this.daysFromCloseDate = daysFromCloseDate;
    }

    public Integer getNumPromoUsed() {
        return numPromoUsed;
    }

    public void setNumPromoUsed(Integer numPromoUsed) {
        this.numPromoUsed = numPromoUsed;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Long getProductID() {
        return productID;
    }

    public void setProductID(Long productID) {
        this.productID = productID;
    }

    public void setSupplierID(Long supplierID) {
        this.supplierID = supplierID;
    }

    public Long getProgramID() {
        return programID;
    }

    public void setProgramID(Long programID) {
        this.programID = programID;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /**
     * Returns the stored Date itself; Date is mutable, so changing the returned object changes
     * this promo's close date.
     */
    public Date getCloseDate() {
        return closeDate;
    }

    /**
     * Keeps the caller's Date object, so later changes to it by the caller show here.
     */
    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    @Override
    public String toString() {
        // Prints the raw fields; unset values show as null.
        return "MBOPromo["
                + "promotionName=" + promotionName
                + ", promotionCode=" + promotionCode
                + ", discPerc=" + discPerc
                + ", discAmt=" + discAmt
                + ", maxNumberOfUses=" + maxNumberOfUses
                + ", daysFromCloseDate=" + daysFromCloseDate
                + ", numPromoUsed=" + numPromoUsed
                + ", categoryID=" + categoryID
                + ", categoryName=" + categoryName
                + ", productID=" + productID
                + ", supplierID=" + supplierID
                + ", programID=" + programID
                + ", programName=" + programName
                + ", closeDate=" + closeDate
                + "]";
    }
}
