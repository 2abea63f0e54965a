package com.weldaza.fma.model;

/**
 * The studio's liability release settings and text: the first row of the lookup.
 */
public class GetLiabilityInfoResponse extends BaseMindBodyResponse {

    /**
     * Has no default: it stays null until setLiabilityInfo runs, so callers must check for null.
     */
    private LiabilityInfo liabilityInfo;

    /**
     * @return the liability release info; null only when the studio returned no row
     */
    public LiabilityInfo getLiabilityInfo() {
        return liabilityInfo;
    }

    public void setLiabilityInfo(LiabilityInfo liabilityInfo) {
        // Stored as given, null included.
        this.liabilityInfo = liabilityInfo;
    }

    @Override
    public String toString() {
        return "GetLiabilityInfoResponse [liabilityInfo=" + liabilityInfo
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
