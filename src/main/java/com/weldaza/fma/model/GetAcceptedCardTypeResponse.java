package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Card types the studio accepts for online payments, e.g. "Visa".
 */
public class GetAcceptedCardTypeResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so a response whose payload was never set still returns an empty list.
     */
    private List<String> cards = new ArrayList<String>();

    /**
     * @return the accepted card type names; never null
     */
    public List<String> getCards() {
        // The stored list itself is returned, so a caller that changes it changes this response.
        return cards;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setCards(List<String> cards) {
        this.cards = toArrayList(cards);
    }

    @Override
    public String toString() {
        return "GetAcceptedCardTypeResponse [cards=" + cards
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
