package com.weldaza.fma.model;

/**
 * The studio's settings for the app (locale, currency, online store, sign-up...): the first
 * row of the lookup.
 */
public class GetLocationMBOSettingsResponse extends BaseMindBodyResponse {

    /**
     * Has no default; it stays null until set, so callers must handle a missing settings row.
     */
    private LocationMBOSettings locationSettings;

    /**
     * @return the studio settings; null only when the studio returned no row
     */
    public LocationMBOSettings getLocationSettings() {
        return locationSettings;
    }

    public void setLocationSettings(LocationMBOSettings locationSettings) {
        // Stored as given, with no copy and no null check.
        this.locationSettings = locationSettings;
    }

    @Override
    public String toString() {
        return "GetLocationMBOSettingsResponse [locationSettings=" + locationSettings
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
