package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The studio's staff members.
 */
public class GetStaffResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so a studio with no staff returned yields an empty list.
     */
    private List<Staff> staffMembers = new ArrayList<Staff>();

    /**
     * @return the staff members; never null
     */
    public List<Staff> getStaffMembers() {
        // Returned as is; the caller shares this list with the response.
        return staffMembers;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setStaffMembers(List<Staff> staffMembers) {
        this.staffMembers = toArrayList(staffMembers);
    }

    @Override
    public String toString() {
        return "GetStaffResponse [staffMembers=" + staffMembers
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
