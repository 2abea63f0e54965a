package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Session types (appointment kinds) of the requested programs.
 */
public class GetSessionTypesResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so programs with no session types give an empty list.
     */
    private List<SessionType> sessionTypes = new ArrayList<SessionType>();

    /**
     * @return the session types; never null
     */
    public List<SessionType> getSessionTypes() {
        // Returned without copying, so changes made by callers are visible here.
        return sessionTypes;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setSessionTypes(List<SessionType> sessionTypes) {
        this.sessionTypes = toArrayList(sessionTypes);
    }

    @Override
    public String toString() {
        return "GetSessionTypesResponse [sessionTypes=" + sessionTypes
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
