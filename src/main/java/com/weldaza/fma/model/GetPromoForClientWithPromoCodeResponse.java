package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions a promo code stands for, for the current client. An unknown code gives an empty
 * list or a failure.
 */
public class GetPromoForClientWithPromoCodeResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so an unknown code that returns no rows reads as an empty list, not null.
     */
    private List<MBOPromo> mboPromos = new ArrayList<MBOPromo>();

    /**
     * @return the promotions; never null
     */
    public List<MBOPromo> getMBOPromos() {
        // An empty list here means no promotion; check isSuccess separately for a failure.
        return mboPromos;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setMBOPromos(List<MBOPromo> mboPromos) {
        this.mboPromos = toArrayList(mboPromos);
    }

    @Override
    public String toString() {
        return "GetPromoForClientWithPromoCodeResponse [mboPromos=" + mboPromos
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
