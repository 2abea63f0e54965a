/*
 * Holds one business site's identifiers, address, contact details and coordinates, each filled in
 * separately through its setter, with toString rendering all of them in one line. Every field is a
 * wrapper type, so a value that was never set stays null rather than zero or false, and a caller
 * has to check for null before unboxing a number.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/** A location (physical site) of the business, as read from a Location or HomeLocation element. */
public class Location implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -9023409822269944192L;

    /**
     * Integer rather than int, so an unset id is null; unboxing it into an int throws
     * NullPointerException.
     */
    private Integer id;
    private Integer siteId;
    /**
     * These fields, like phone, city, stateProvCode, postalCode and description below, have
     * setters but no getters here, so toString is the only member of this class that reads them.
     */
    private Integer facilitySquareFeet;
    private Integer treatmentRooms;
    private String businessDescription;
    private Boolean hasClasses;
    private String name;
    /**
     * The two address lines are stored and returned separately, and either may be null, so joining
     * them for display needs a null check on each.
     */
    private String address;
    private String address2;
    private String phone;
    private String city;
    private String stateProvCode;
    private String postalCode;
    private String description;
    // Null when the location has no coordinates.
    private Double latitude;
    // Null when the location has no coordinates.
    private Double longitude;

    /**
     * Returns the boxed value as stored; this is null until setId has been called with a value.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setFacilitySquareFeet(Integer facilitySquareFeet) {
        this.facilitySquareFeet = facilitySquareFeet;
    }

    public void setTreatmentRooms(Integer treatmentRooms) {
        this.treatmentRooms = treatmentRooms;
    }

    public void setBusinessDescription(String businessDescription) {
        this.businessDescription = businessDescription;
    }

    public void setHasClasses(Boolean hasClasses) {
        this.hasClasses = hasClasses;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateProvCode(String stateProvCode) {
        this.stateProvCode = stateProvCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null when the site has no coordinates; check latitude and longitude together before using
     * them as a point, because setting one does not set the other.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Concatenates every field in declaration order, and a null field prints as the text null; a
     * new field appears here only if it is added to this chain by hand.
     */
    @Override
    public String toString() {
        return "Location["
                + "id=" + id
                + ", siteId=" + siteId
                + ", facilitySquareFeet=" + facilitySquareFeet
                + ", treatmentRooms=" + treatmentRooms
                + ", businessDescription=" + businessDescription
                + ", hasClasses=" + hasClasses
                + ", name=" + name
                + ", address=" + address
                + ", address2=" + address2
                + ", phone=" + phone
                + ", city=" + city
                + ", stateProvCode=" + stateProvCode
                + ", postalCode=" + postalCode
                + ", description=" + description
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + "]";
    }
}
