package com.weldaza.fma.model;

/** One purchased item of the client's purchase history. */
public class SaleItem {

    private Sale sale;
    private String description;
    private Double price;
    private Double amountPaid;
    private Double discount;
    private Double tax;
    private Boolean returned;
    private Integer quantity;

    public Sale getSale() {
        return sale;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Returns the price, or 0 when none was sent. */
    public Double getPrice() {
        // Returns 0 rather than null, so sums over the getters need no null checks.
        return price != null ? price : Double.valueOf(0);
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /** Returns the amount paid, or 0 when none was sent. */
    public Double getAmountPaid() {
        return amountPaid != null ? amountPaid : Double.valueOf(0);
    }

    public void setAmountPaid(Double amountPaid) {
        this.amountPaid = amountPaid;
    }

    /**
     * Discount and returned have setters but no getters; toString is the only place they are read.
     */
    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    /** Returns the tax, or 0 when none was sent. */
    public Double getTax() {
        return tax != null ? tax : Double.valueOf(0);
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public void setReturned(Boolean returned) {
        this.returned = returned;
    }

    /** Returns the quantity, or 1 when none was sent. */
    public Integer getQuantity() {
        // Uses 1 rather than 0, so an item sent without a quantity still counts as one piece, and
        // price times quantity keeps the price.
        return quantity != null ? quantity : Integer.valueOf(1);
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a missing value shows as null here while its getter gives 0 or
        // 1.
        return "SaleItem["
                + "sale=" + sale
                + ", description=" + description
                + ", price=" + price
                + ", amountPaid=" + amountPaid
                + ", discount=" + discount
                + ", tax=" + tax
                + ", returned=" + returned
                + ", quantity=" + quantity
                + "]";
    }
}
