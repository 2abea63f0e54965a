package com.weldaza.fma.model;

/** One item of a shopping cart returned by a checkout. */
public class CartItem {

    // The purchased service.
    private Service item;
    private Double discountAmount;
    private String action;
    private Long cartItemID;
    private Integer quantity;

    public Service getItem() {
        return item;
    }

    public void setItem(Service item) {
        this.item = item;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Long getCartItemID() {
        return cartItemID;
    }

    public void setCartItemID(Long cartItemID) {
        this.cartItemID = cartItemID;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "CartItem["
                + "item=" + item
                + ", discountAmount=" + discountAmount
                + ", action=" + action
                + ", cartItemID=" + cartItemID
                + ", quantity=" + quantity
                + "]";
    }
}
