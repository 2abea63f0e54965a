package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule tabs the studio shows in client mode (classes, enrollments, appointments, links).
 */
public class GetClientModeTabResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so getMboTabs never returns null.
     */
    private List<MBOTab> mboTabs = new ArrayList<MBOTab>();

    /**
     * @return the tabs in the order returned; never null
     */
    public List<MBOTab> getMboTabs() {
        // Returned as is, not copied; a caller that edits the list edits this response.
        return mboTabs;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setMboTabs(List<MBOTab> mboTabs) {
        this.mboTabs = toArrayList(mboTabs);
    }

    @Override
    public String toString() {
        return "GetClientModeTabResponse [mboTabs=" + mboTabs
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
