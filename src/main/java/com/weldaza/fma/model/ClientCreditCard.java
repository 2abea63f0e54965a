package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A credit card stored for a client. The fields hold the text the server sent or the user typed.
 */
public class ClientCreditCard implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -5245761480022827776L;

    /**
     * No setter checks its value, so any field may be null or empty and its getter returns it as
     * stored.
     */
    private String cardType;
    // Last four digits as sent by the server. When a card is entered in the app it holds the full
    // number until it is sent.
    private String lastFour;
    private String cardHolder;
    /**
     * Month and year are kept as text, so "07" stays "07". No range is checked here, and a two- or
     * four-digit year is kept as given.
     */
    private String expMonth;
    private String expYear;
    /**
     * Billing address of the card, kept as plain text like the other fields.
     */
    private String address;
    private String city;
    private String postalCode;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String toString() {
        return "ClientCreditCard["
                + "cardType=" + cardType
                + ", lastFour=" + lastFour
                + ", cardHolder=" + cardHolder
                + ", expMonth=" + expMonth
                + ", expYear=" + expYear
                + ", address=" + address
                + ", city=" + city
                + ", postalCode=" + postalCode
                + "]";
    }
}
