package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Visits as updated by the server, e.g. after a check-in.
 */
public class UpdateClientVisitsResponse extends BaseMindBodyResponse {

    /**
     * Starts empty so that getVisits never returns null, even before a payload is set.
     */
    private List<Visit> visits = new ArrayList<Visit>();

    /**
     * @return the updated visits; never null
     */
    public List<Visit> getVisits() {
        return visits;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setVisits(List<Visit> visits) {
        this.visits = toArrayList(visits);
    }

    @Override
    public String toString() {
        return "UpdateClientVisitsResponse [visits=" + visits
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
