/*
 * Holds one line of a checkout's cart: the service bought, its discount, id, quantity and action
 * text. Its setters fill it, and its own code reads the fields back only in toString.
 */
package com.weldaza.fma.model;

/** One item of a shopping cart returned by a checkout. */
public class CartItem {

    // The purchased service.
    private Service item;
    /**
     * Boxed types let a value stay null when it is missing, rather than reading as 0 or false.
     */
    private Double discountAmount;
    private String action;
    private Long cartItemID;
    private Integer quantity;

    public void setItem(Service item) {
        this.item = item;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCartItemID(Long cartItemID) {
        this.cartItemID = cartItemID;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and the service prints through its own toString.
        return "CartItem["
                + "item=" + item
                + ", discountAmount=" + discountAmount
                + ", action=" + action
                + ", cartItemID=" + cartItemID
                + ", quantity=" + quantity
                + "]";
    }
}
