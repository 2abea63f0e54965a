package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the client fields the studio requires on sign-up, e.g. "AddressLine1" or
 * "MobilePhone".
 */
public class GetRequiredClientFieldsResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so a studio that requires no fields yields an empty list rather than null.
     */
    private List<String> requiredClientFields = new ArrayList<String>();

    /**
     * @return the required field names; never null
     */
    public List<String> getRequiredClientFields() {
        // Returned as is; callers that change the list change this response.
        return requiredClientFields;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setRequiredClientFields(List<String> requiredClientFields) {
        this.requiredClientFields = toArrayList(requiredClientFields);
    }

    @Override
    public String toString() {
        return "GetRequiredClientFieldsResponse [requiredClientFields=" + requiredClientFields
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
