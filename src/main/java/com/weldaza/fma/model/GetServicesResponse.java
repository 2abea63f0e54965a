package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Services (pricing options) for sale, either all the studio sells or those that pay for a given
 * class, enrollment or appointment.
 */
public class GetServicesResponse extends BaseMindBodyResponse {

    /**
     * Starts empty, so getServices is never null even when nothing pays for the item.
     */
    private List<Service> services = new ArrayList<Service>();

    /**
     * @return the services in the order returned; never null
     */
    public List<Service> getServices() {
        // Not copied; callers rely on the server's order being kept.
        return services;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setServices(List<Service> services) {
        this.services = toArrayList(services);
    }

    @Override
    public String toString() {
        return "GetServicesResponse [services=" + services
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
