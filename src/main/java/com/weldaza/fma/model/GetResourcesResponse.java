package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Resources (rooms, equipment) available for an appointment.
 */
public class GetResourcesResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so an appointment with no resources gives an empty list, never null.
     */
    private List<Resource> resources = new ArrayList<Resource>();

    /**
     * @return the resources; never null
     */
    public List<Resource> getResources() {
        // The same list object is returned each time, without copying.
        return resources;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setResources(List<Resource> resources) {
        this.resources = toArrayList(resources);
    }

    @Override
    public String toString() {
        return "GetResourcesResponse [resources=" + resources
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
