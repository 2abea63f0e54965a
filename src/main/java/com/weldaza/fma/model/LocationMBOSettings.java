/*
 * Holds the studio's back-end settings as nullable wrapper fields, each filled in separately: the
 * locale and currency value used for formatting, three time-zone values kept as text, and a run of
 * booking and display switches. Only four members read values back: getStudioLocale,
 * getLocationCountryCode, getUseRegionCurrency and getSubsInRed. The other fields are read only by
 * toString. getSubsInRed is the single getter that turns a missing value into a default, so each
 * of the other three getters can return null.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * Settings of the studio in the back end, as read from the location settings function: locale and
 * currency, time zone, and booking and display switches.
 */
public class LocationMBOSettings implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -645754522268347165L;

    // Locale code of the studio, such as en_US; formats prices and dates.
    private String studioLocale;
    /**
     * Two country codes are kept apart, one for the studio and one for the location, and only the
     * location's has a getter here.
     */
    private String studioCountryCode;
    private String locationCountryCode;
    // Passed with the locale when building the currency formatter.
    private Integer useRegionCurrency;
    /**
     * The offsets are stored as the text received, not parsed; turning one into a number with
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, so callers must
     * handle that case.
     */
    private String timeZoneOffset;
    private String timeZoneOffsetMin;
    private String displayTimeOffset;
    // Booking and display switches of the studio; each is null when not sent.
    private Boolean autoEmail;
    private Boolean useResources;
    private Boolean useResourcesAppt;
    private Boolean useOnlineStore;
    private Boolean useClientPhotos;
    private Boolean apptVariableEndTime;
    private Boolean apptDirectConfirm;
    private Boolean apptRequireResource;
    private Boolean apptEnableSmartBooking;
    private Boolean apptStartByBookTime;
    private Boolean showFullTrnName;
    private Boolean showLiability;
    private Boolean allowSignup;
    private Boolean useStates;
    /**
     * useClientPhotos1 and useOnlineStore1 are separate fields from useClientPhotos and
     * useOnlineStore, each with its own setter, so setting one leaves the other unchanged.
     */
    private Boolean useClientPhotos1;
    private Boolean useOnlineStore1;
    private Boolean enableOnlineStore;
    private Boolean enableFacebookLogin;
    // Whether substitute staff names are shown in red.
    private Boolean subsInRed;

    /**
     * Returns the raw code, which is null when the back end sent none, so a caller building a
     * Locale from it must handle null first.
     */
    public String getStudioLocale() {
        return studioLocale;
    }

    public void setStudioLocale(String studioLocale) {
        this.studioLocale = studioLocale;
    }

    public void setStudioCountryCode(String studioCountryCode) {
        this.studioCountryCode = studioCountryCode;
    }

    public String getLocationCountryCode() {
        return locationCountryCode;
    }

    public void setLocationCountryCode(String locationCountryCode) {
        this.locationCountryCode = locationCountryCode;
    }

    /**
     * An Integer rather than a Boolean, returned as received; it is null when not sent, and
     * unboxing it to int then throws NullPointerException.
     */
    public Integer getUseRegionCurrency() {
        return useRegionCurrency;
    }

    public void setUseRegionCurrency(Integer useRegionCurrency) {
        this.useRegionCurrency = useRegionCurrency;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setTimeZoneOffsetMin(String timeZoneOffsetMin) {
        this.timeZoneOffsetMin = timeZoneOffsetMin;
    }

    public void setDisplayTimeOffset(String displayTimeOffset) {
        this.displayTimeOffset = displayTimeOffset;
    }

    /**
     * Each switch setter stores its argument as given, null included, with no default applied;
     * only subsInRed gets a default, and only when it is read.
     */
    public void setAutoEmail(Boolean autoEmail) {
        this.autoEmail = autoEmail;
    }

    public void setUseResources(Boolean useResources) {
        this.useResources = useResources;
    }

    public void setUseResourcesAppt(Boolean useResourcesAppt) {
        this.useResourcesAppt = useResourcesAppt;
    }

    public void setUseOnlineStore(Boolean useOnlineStore) {
        this.useOnlineStore = useOnlineStore;
    }

    public void setUseClientPhotos(Boolean useClientPhotos) {
        this.useClientPhotos = useClientPhotos;
    }

    public void setApptVariableEndTime(Boolean apptVariableEndTime) {
        this.apptVariableEndTime = apptVariableEndTime;
    }

    public void setApptDirectConfirm(Boolean apptDirectConfirm) {
        this.apptDirectConfirm = apptDirectConfirm;
    }

    public void setApptRequireResource(Boolean apptRequireResource) {
        this.apptRequireResource = apptRequireResource;
    }

    public void setApptEnableSmartBooking(Boolean apptEnableSmartBooking) {
        this.apptEnableSmartBooking = apptEnableSmartBooking;
    }

    public void setApptStartByBookTime(Boolean apptStartByBookTime) {
        this.apptStartByBookTime = apptStartByBookTime;
    }

    public void setShowFullTrnName(Boolean showFullTrnName) {
        this.showFullTrnName = showFullTrnName;
    }

    public void setShowLiability(Boolean showLiability) {
        this.showLiability = showLiability;
    }

    public void setAllowSignup(Boolean allowSignup) {
        this.allowSignup = allowSignup;
    }

    public void setUseStates(Boolean useStates) {
        this.useStates = useStates;
    }

    public void setUseClientPhotos1(Boolean useClientPhotos1) {
        this.useClientPhotos1 = useClientPhotos1;
    }

    public void setUseOnlineStore1(Boolean useOnlineStore1) {
        this.useOnlineStore1 = useOnlineStore1;
    }

    public void setEnableOnlineStore(Boolean enableOnlineStore) {
        this.enableOnlineStore = enableOnlineStore;
    }

    public void setEnableFacebookLogin(Boolean enableFacebookLogin) {
        this.enableFacebookLogin = enableFacebookLogin;
    }

    /** Returns whether substitutes are shown in red; a missing value reads as false. */
    public Boolean getSubsInRed() {
        // Boolean.FALSE stands in for null only in the returned value, while the field itself
        // stays null. For example, with subsInRed never set, this returns false and can be unboxed
        // safely, but toString still prints subsInRed=null.
        return subsInRed != null ? subsInRed : Boolean.FALSE;
    }

    /**
     * Passing null returns the switch to its unset state, which getSubsInRed then reports as
     * false.
     */
    public void setSubsInRed(Boolean subsInRed) {
        this.subsInRed = subsInRed;
    }

    @Override
    public String toString() {
        // Prints each field as stored, so an unset value shows as null, even for subsInRed, whose
        // getter reports false; a new field appears here only if it is added to this chain by
        // hand.
        return "LocationMBOSettings["
                + "studioLocale=" + studioLocale
                + ", studioCountryCode=" + studioCountryCode
                + ", locationCountryCode=" + locationCountryCode
                + ", useRegionCurrency=" + useRegionCurrency
                + ", timeZoneOffset=" + timeZoneOffset
                + ", timeZoneOffsetMin=" + timeZoneOffsetMin
                + ", displayTimeOffset=" + displayTimeOffset
                + ", autoEmail=" + autoEmail
                + ", useResources=" + useResources
                + ", useResourcesAppt=" + useResourcesAppt
                + ", useOnlineStore=" + useOnlineStore
                + ", useClientPhotos=" + useClientPhotos
                + ", apptVariableEndTime=" + apptVariableEndTime
                + ", apptDirectConfirm=" + apptDirectConfirm
                + ", apptRequireResource=" + apptRequireResource
                + ", apptEnableSmartBooking=" + apptEnableSmartBooking
                + ", apptStartByBookTime=" + apptStartByBookTime
                + ", showFullTrnName=" + showFullTrnName
                + ", showLiability=" + showLiability
                + ", allowSignup=" + allowSignup
                + ", useStates=" + useStates
                + ", useClientPhotos1=" + useClientPhotos1
                + ", useOnlineStore1=" + useOnlineStore1
                + ", enableOnlineStore=" + enableOnlineStore
                + ", enableFacebookLogin=" + enableFacebookLogin
                + ", subsInRed=" + subsInRed
                + "]";
    }
}
