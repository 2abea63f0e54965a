/*
 * Holds the shopping cart a checkout returns: its id, its item list, its action and four boxed
 * money totals, each set through its own setter. Only the grand total can be read back, and the
 * other fields appear only in toString.
 */
package com.weldaza.fma.model;

import java.util.List;

/** The shopping cart returned by a checkout, with its items and totals. */
public class ShoppingCart {

    private String shoppingCartID;
    private List<CartItem> cartItems;
    private String action;
    private Double subTotal;
    private Double discountTotal;
    private Double taxTotal;
    private Double grandTotal;

    public void setShoppingCartID(String shoppingCartID) {
        this.shoppingCartID = shoppingCartID;
    }

    public void setCartItems(List<CartItem> cartItems) {
        // Stores the caller's list itself, so items added to or removed from that list later also
        // change this cart.
        this.cartItems = cartItems;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public void setDiscountTotal(Double discountTotal) {
        this.discountTotal = discountTotal;
    }

    public void setTaxTotal(Double taxTotal) {
        this.taxTotal = taxTotal;
    }

    /**
     * Returns null when no grand total was set, and unboxing that null to a double throws
     * NullPointerException.
     */
    public Double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(Double grandTotal) {
        this.grandTotal = grandTotal;
    }

    @Override
    public String toString() {
        // Prints each cart item through the list's toString, and prints null for any field that
        // was never set.
        return "ShoppingCart["
                + "shoppingCartID=" + shoppingCartID
                + ", cartItems=" + cartItems
                + ", action=" + action
                + ", subTotal=" + subTotal
                + ", discountTotal=" + discountTotal
                + ", taxTotal=" + taxTotal
                + ", grandTotal=" + grandTotal
                + "]";
    }
}
