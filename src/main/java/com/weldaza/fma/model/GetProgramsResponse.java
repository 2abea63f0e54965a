package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The studio's programs (service categories, each with its schedule type).
 */
public class GetProgramsResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so getPrograms never returns null, even before setPrograms runs.
     */
    private List<Program> programs = new ArrayList<Program>();

    /**
     * @return the programs; never null
     */
    public List<Program> getPrograms() {
        // Returned without copying; edits by callers change this response.
        return programs;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setPrograms(List<Program> programs) {
        this.programs = toArrayList(programs);
    }

    @Override
    public String toString() {
        return "GetProgramsResponse [programs=" + programs
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
