package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Start times at which appointments of the requested session types can be booked.
 */
public class GetActiveSessionTimesResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so a response whose payload was never set still returns an empty list.
     */
    private List<Time> times = new ArrayList<Time>();

    /**
     * @return the bookable start times; never null
     */
    public List<Time> getTimes() {
        // The stored list itself is returned, so a caller that changes it changes this response.
        return times;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setTimes(List<Time> times) {
        this.times = toArrayList(times);
    }

    @Override
    public String toString() {
        return "GetActiveSessionTimesResponse [times=" + times
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
