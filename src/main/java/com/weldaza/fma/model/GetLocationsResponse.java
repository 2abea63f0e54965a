/*
 * Carries the locations of one server response together with the status, message and paging values
 * kept by BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The studio's locations.
 */
public class GetLocationsResponse extends BaseMindBodyResponse {

    /**
     * Starts as an empty list, so getLocations gives a non-null result even before any setter
     * call.
     */
    private List<Location> locations = new ArrayList<Location>();

    /**
     * @return the locations; never null
     */
    public List<Location> getLocations() {
        // Returns the held list itself, not a copy, so a caller's edits change this response.
        return locations;
    }

    /**
     * Sets the payload; null is kept as an empty list.
     */
    public void setLocations(List<Location> locations) {
        this.locations = toArrayList(locations);
    }

    @Override
    public String toString() {
        // Prints every location through its own toString, so the text grows with the list.
        return "GetLocationsResponse [locations=" + locations
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
