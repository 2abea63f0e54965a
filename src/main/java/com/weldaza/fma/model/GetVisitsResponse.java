package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The client's visits: past attendance (GetClientVisits) or the upcoming schedule
 * (GetClientSchedule).
 */
public class GetVisitsResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so sorting or iterating never meets a null list.
     */
    private List<Visit> visits = new ArrayList<Visit>();

    /**
     * @return the visits; never null, and mutable, as callers sort it in place
     */
    public List<Visit> getVisits() {
        // The stored list itself is returned, so an in-place sort reorders this response.
        return visits;
    }

    /**
     * Sets the visits; null is kept as an empty list.
     */
    public void setVisits(List<Visit> visits) {
        this.visits = toArrayList(visits);
    }

    /**
     * Orders visits by start time, earliest first, with visits lacking a start time placed after
     * all dated ones. Both visits must be non-null.
     */
    public static Comparator<Visit> getVisitComparatorByDate() {
        return new Comparator<Visit>() {
            @Override
            public int compare(Visit lhs, Visit rhs) {
                // Visits without a start time compare as later and go to the end, and two of them
                // compare equal. A null visit throws NullPointerException.
                if (lhs.getStartDateTime() == null && rhs.getStartDateTime() == null) {
                    return 0;
                } else if (lhs.getStartDateTime() == null) {
                    return 1;
                } else if (rhs.getStartDateTime() == null) {
                    return -1;
                } else {
                    return lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
                }
            }
        };
    }

    @Override
    public String toString() {
        return "GetVisitsResponse [visits=" + visits
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
