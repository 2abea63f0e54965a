/*
 * Wraps one OnlineCapacityCheck as the payload of a response whose status, message, detail and
 * paging values come from the base response type. toString joins the payload with those inherited
 * getter values.
 */
package com.weldaza.fma.model;

public class OnlineCapacityCheckResponse extends BaseMindBodyResponse {
    private OnlineCapacityCheck response;

    /**
     * Returns null until setResponse has been called.
     */
    public OnlineCapacityCheck getResponse() {
        return response;
    }

    public void setResponse(OnlineCapacityCheck response) {
        this.response = response;
    }


    @Override
    public String toString() {
        return "OnlineCapacityCheckResponse [response=" + response +
                ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex()
                + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
