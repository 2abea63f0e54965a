package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Classes returned by GetClasses when one class is asked for by id.
 */
public class GetClassResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so the list is never null even before setClasses runs or when the server sends
     * no classes.
     */
    private List<ClassData> classes = new ArrayList<ClassData>();

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setClasses(List<ClassData> classes) {
        this.classes = toArrayList(classes);
    }

    @Override
    public String toString() {
        // Prints the classes together with the inherited status and paging fields.
        return "GetClassResponse [classes=" + classes
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
