package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The current client's waitlist entries.
 */
public class GetWaitlistEntriesResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so a client on no waitlist gets an empty list.
     */
    private List<WaitlistEntry> waitlistEntries = new ArrayList<WaitlistEntry>();

    /**
     * @return the waitlist entries; never null
     */
    public List<WaitlistEntry> getWaitlistEntries() {
        // Returned as is, not copied; changes by callers reach this response.
        return waitlistEntries;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setWaitlistEntries(List<WaitlistEntry> waitlistEntries) {
        this.waitlistEntries = toArrayList(waitlistEntries);
    }

    @Override
    public String toString() {
        return "GetWaitlistEntriesResponse [waitlistEntries=" + waitlistEntries
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
