package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Alerts for the current client: a row means the studio requires billing information the client
 * has not given.
 */
public class GetStudioBillingInfoRequiredResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, and an empty list means no billing information is required.
     */
    private List<ClientAlert> clientAlerts = new ArrayList<ClientAlert>();

    /**
     * @return the alerts; never null
     */
    public List<ClientAlert> getClientAlerts() {
        // Callers test for emptiness, so this must never be null.
        return clientAlerts;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setClientAlerts(List<ClientAlert> clientAlerts) {
        this.clientAlerts = toArrayList(clientAlerts);
    }

    @Override
    public String toString() {
        return "GetStudioBillingInfoRequiredResponse [clientAlerts=" + clientAlerts
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
