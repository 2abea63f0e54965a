package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The "referred by" choices the studio offers on its sign-up form.
 */
public class GetClientReferralTypesResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so a sign-up form without referral choices sees an empty list instead of null.
     */
    private List<String> clientReferralTypes = new ArrayList<String>();

    /**
     * @return the referral type names; never null
     */
    public List<String> getClientReferralTypes() {
        // The same list is returned each time, not a copy, so callers must not change it
        // unintentionally.
        return clientReferralTypes;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setClientReferralTypes(List<String> clientReferralTypes) {
        this.clientReferralTypes = toArrayList(clientReferralTypes);
    }

    @Override
    public String toString() {
        return "GetClientReferralTypesResponse [clientReferralTypes=" + clientReferralTypes
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
