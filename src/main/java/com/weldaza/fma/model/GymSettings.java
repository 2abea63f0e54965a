package com.weldaza.fma.model;

import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.util.StringUtil;
import com.google.zxing.BarcodeFormat;

import java.io.Serializable;
import java.util.List;

/**
 * Represents GymSettings returned from the FMA API
 *
 */
public class GymSettings implements Serializable {

    /**
     * Fixed so that instances serialized earlier can still be read back. Changing this value, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 8672111847565588877L;

    // (optional) Used to specify whether instructor's name should be shown in Classes screen
    private Boolean instructorNameAvailable;
    // (optional) Used to specify whether remaining number of spots should be shown in Classes screen
    private Boolean spaceInClassAvailable;
    // (optional) Used to specify whether class duration should be shown in Classes screen
    private Boolean classDurationAvailable;
    // Whether mobile sign up is allowed
    private Boolean allowMobileSignup;
    // Whether recurring reservations are allowed
    private Boolean recurringReservations;
    // Whether the settings are enabled for Android
    private Boolean androidEnabled;
    // The default type of barcode to be displayed in the ID card screen
    private BarcodeFormat barcodeType;
    // Instructs the FMA to sort the results of GetServices by price ascending, descending or leave as default
    private GetServicesSortOrder getServicesSortOrder = GetServicesSortOrder.PRICE_ASC;
    // Email address to send feedback to
    private String feedbackEmail;
    // Maximum number of lines for the description in the Appointments tab
    private Integer appointmentsDescriptionLines;
    // Enable workshops
    private Boolean enableWorkshops;
    // Enable appointments
    private Boolean enableAppointments;
    // Enables the Classes tab
    private Boolean enableClasses;
    // Enables appointments in the My Info section
    private Boolean enableMyInfoAppointments;
    // Groups appointments by program name if enabled
    private Boolean groupAppointmentsPrograms;
    // Sort appointment views by date if enabled
    private Boolean sortAppointmentsByDate;
    // Allows buy services button if enabled
    private Boolean enableBuyServicesTab;
    // this will toggle what is seen under the what's hot tab
    private Boolean enableWhatshotTab;
    // Force using web view for all payments on site if enabled
    private Boolean forceWebPayments;
    // Show workshops in the classes tab if enabled
    private Boolean showWorkshopsInClassesTab;
    // Hides user photo if enabled
    private Boolean hideUserPhoto;
    // Hides id card section if enabled
    private Boolean hideIdCard;
    // Allows updating user profile if enabled
    private Boolean allowEditProfile;
    // hide the waitlists in My Info section if enabled
    private Boolean hideMyWaitlists;
    // hide purchase in my info section if enabled
    private Boolean hideMyPurchases;
    // hide account in my info section
    private Boolean hideMyAccount;
    // hide attendance in my info section if enabled
    private Boolean hideMyAttendance;
    // Allows the client to create their own account if enabled
    private Boolean enableCreateAccount;
    // Allow workshop sign up from Workshops screen if enabled
    private Boolean allowWorkshopsSignUp;
    /**
     * The three fields below and the two after them have no comment of their own. Each is a
     * nullable wrapper, and its getter returns null until a value is set, unless the getter itself
     * maps null to false.
     */
    private Integer perkvilleBusinessID;
    private String perkvilleUsername;
    private String perkvillePassword;
    private Boolean sendLocationIDOnCheckout;
    private Boolean disableCCPayments;
    // hide the "My Profile section"
    private Boolean hideMyProfile;
    // Enabling this will show the "Quick Picker" workflow
    private Boolean showQuickPicker;
    // Hides the Map on the locations page if enabled
    private Boolean hideMap;
    // Days in advance to show appointments. E.g. if set to 7 then the FMA will only show appointments up to 7 days in
    // advance.
    private Integer appointmentsDaysAhead;
    // decides if ssl pinning should be used if enabled
    private Boolean useSSLPinning;
    //Hides the section on WaitlistConfirmActivity if enabled
    private Boolean hideWaitlistConfirmInfo;
    //Hides the Login if enabled
    private Boolean hideLogin;
    //Hides the Facebook login button if enabled
    private Boolean hideFacebookLogin;
    // Allow appointment sign up from Appointments screen if enabled
    private Boolean allowAppointmentsSignUp;
    // disables the classes tab in MBO mode
    private Boolean disableMBOTabsClasses;
    // disables the appointments tab in MBO mode
    private Boolean disableMBOTabsAppointments;
    // disables the workshops tab in MBO mode
    private Boolean disableMBOTabsWorkshops;
    // Days in advance to show classes. E.g. if set to 7 then the FMA will only show classes up to 7 days in
    // advance.
    private Integer classesDaysAhead;
    // if true, disable mindbody mode management tab
    private Boolean disableMBOTabsManagement;
    // if true, allows edit links and edit mode to show
    private Boolean enableLiveEdit;
    // Set the initial screen the client is on after initial load.
    private DefaultScreenEnum defaultScreen;
    // if true, removes all canceled classes from the schedule
    private Boolean hideCanceledClasses;
    // Hides the classroom information on the ClassDetail if enabled
    private Boolean hideClassRoomInformation;
    // hides the forgot password link if enabled
    private Boolean disableForgotPassword;
    // hides the duration details on the appointments detail screen
    private Boolean hideAppointmentLength;
    // Hides the ability to sign in via gps
    private Boolean disableGPSSignIn;
    // decides whether to hide the membership details on profile screen
    private Boolean hideMembershipProfileInfo;
    // in meters
    private Integer selfCheckinRadius;
    // in minutes
    private Integer selfCheckinAlarmMin;
    // (optional) true to disable Add to Calendar functionality
    private Boolean disableAddToCalendar;
    //The list of tabs that should be hidden when the mbo tabs are shown
    private List<Integer> mboTabsBlacklist;
    // The list of category id's to use for client users
    private String[] serviceCategoriesIdsFilter;

    /**
     * Returns the wrapper as it is, so the result is null when the API sent no value. Callers must
     * check for null before unboxing, or the unboxing throws a NullPointerException.
     */
    public Boolean isInstructorNameAvailable() {
        return instructorNameAvailable;
    }

    public void setInstructorNameAvailable(Boolean instructorNameAvailable) {
        this.instructorNameAvailable = instructorNameAvailable;
    }

    /**
     * Nullable in the same way as isInstructorNameAvailable. Unboxing a null here throws.
     */
    public Boolean isSpaceInClassAvailable() {
        return spaceInClassAvailable;
    }

    public void setSpaceInClassAvailable(Boolean spaceInClassAvailable) {
        this.spaceInClassAvailable = spaceInClassAvailable;
    }

    /**
     * Nullable. An unset value comes back as null, not false.
     */
    public Boolean isClassDurationAvailable() {
        return classDurationAvailable;
    }

    public void setClassDurationAvailable(Boolean classDurationAvailable) {
        this.classDurationAvailable = classDurationAvailable;
    }

    /**
     * Nullable. Callers decide for themselves whether a missing value means sign-up is allowed or
     * not.
     */
    public Boolean isAllowMobileSignup() {
        return allowMobileSignup;
    }

    public void setAllowMobileSignup(Boolean allowMobileSignup) {
        this.allowMobileSignup = allowMobileSignup;
    }

    /**
     * Nullable. The matching setter sits further down the class, after the MBO tabs accessors.
     */
    public Boolean isRecurringReservations() {
        return recurringReservations;
    }

    /**
     * This is the only getter that returns a primitive. A missing value reads as false, so no
     * caller can hit an unboxing failure here. The null check is redundant with
     * Boolean.TRUE.equals, which already returns false for null.
     */
    public boolean isAndroidEnabled() {
        return androidEnabled != null && Boolean.TRUE.equals(androidEnabled);
    }

    public void setAndroidEnabled(Boolean androidEnabled) {
        this.androidEnabled = androidEnabled;
    }

    /**
     * Returns the stored array itself, not a copy. Writing into its elements changes this settings
     * object. The result is null when no filter was set.
     */
    public String[] getServiceCategoriesIdsFilter() {
        return serviceCategoriesIdsFilter;
    }

    /**
     * Keeps the caller's array by reference. Later changes the caller makes to that array show up
     * here.
     */
    public void setServiceCategoriesIdsFilter(String[] serviceCategoriesIdsFilter) {
        this.serviceCategoriesIdsFilter = serviceCategoriesIdsFilter;
    }

    /**
     * Returns the stored list itself, so adding or removing entries changes these settings. The
     * result is null when no list was set, which differs from an empty list.
     */
    public List<Integer> getMboTabsBlacklist() {
        return mboTabsBlacklist;
    }

    /**
     * Keeps the caller's list by reference, without copying it.
     */
    public void setMboTabsBlacklist(List<Integer> mboTabsBlacklist) {
        this.mboTabsBlacklist = mboTabsBlacklist;
    }

    public void setRecurringReservations(Boolean recurringReservations) {
        this.recurringReservations = recurringReservations;
    }

    /**
     * The result is null when no barcode type was set. Callers need their own default format for
     * that case.
     */
    public BarcodeFormat getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(BarcodeFormat barcodeType) {
        this.barcodeType = barcodeType;
    }

    /**
     * Returns PRICE_ASC unless a setter call replaced it. A call with null makes this return null.
     */
    public GetServicesSortOrder getGetServicesSortOrder() {
        return getServicesSortOrder;
    }

    /**
     * Accepts null, which removes the PRICE_ASC default that the field starts with.
     */
    public void setGetServicesSortOrder(GetServicesSortOrder getServicesSortOrder) {
        this.getServicesSortOrder = getServicesSortOrder;
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

    /**
     * Nullable. Zero or negative values are stored as given, with no range check.
     */
    public Integer getAppointmentsDescriptionLines() {
        return appointmentsDescriptionLines;
    }

    public void setAppointmentsDescriptionLines(Integer appointmentsDescriptionLines) {
        this.appointmentsDescriptionLines = appointmentsDescriptionLines;
    }

    /**
     * This getter and the matching boolean getters below return the wrapper unchanged. Unset flags
     * come back as null.
     */
    public Boolean getEnableWorkshops() {
        return enableWorkshops;
    }

    public void setEnableWorkshops(Boolean enableWorkshops) {
        this.enableWorkshops = enableWorkshops;
    }

    public Boolean getEnableAppointments() {
        return enableAppointments;
    }

    public void setEnableAppointments(Boolean enableAppointments) {
        this.enableAppointments = enableAppointments;
    }

    public Boolean getEnableClasses() {
        return enableClasses;
    }

    public void setEnableClasses(Boolean enableClasses) {
        this.enableClasses = enableClasses;
    }

    public Boolean getEnableMyInfoAppointments() {
        return enableMyInfoAppointments;
    }

    public void setEnableMyInfoAppointments(Boolean enableMyInfoAppointments) {
        this.enableMyInfoAppointments = enableMyInfoAppointments;
    }

    public Boolean getGroupAppointmentsPrograms() {
        return groupAppointmentsPrograms;
    }

    public void setGroupAppointmentsPrograms(Boolean groupAppointmentsPrograms) {
        this.groupAppointmentsPrograms = groupAppointmentsPrograms;
    }

    public Boolean getSortAppointmentsByDate() {
        return sortAppointmentsByDate;
    }

    public void setSortAppointmentsByDate(Boolean sortAppointmentsByDate) {
        this.sortAppointmentsByDate = sortAppointmentsByDate;
    }

    public Boolean getEnableBuyServicesTab() {
        return enableBuyServicesTab;
    }

    public void setEnableBuyServicesTab(Boolean enableBuyServicesTab) {
        this.enableBuyServicesTab = enableBuyServicesTab;
    }

    public Boolean getEnableWhatshotTab() {
        return enableWhatshotTab;
    }

    public void setEnableWhatshotTab(Boolean enableWhatshotTab) {
        this.enableWhatshotTab = enableWhatshotTab;
    }

    public Boolean getForceWebPayments() {
        return forceWebPayments;
    }

    public void setForceWebPayments(Boolean forceWebPayments) {
        this.forceWebPayments = forceWebPayments;
    }

    public Boolean getShowWorkshopsInClassesTab() {
        return showWorkshopsInClassesTab;
    }

    public void setShowWorkshopsInClassesTab(Boolean showWorkshopsInClassesTab) {
        this.showWorkshopsInClassesTab = showWorkshopsInClassesTab;
    }

    public Boolean getHideUserPhoto() {
        return hideUserPhoto;
    }

    public void setHideUserPhoto(Boolean hideUserPhoto) {
        this.hideUserPhoto = hideUserPhoto;
    }

    public Boolean getHideIdCard() {
        return hideIdCard;
    }

    public void setHideIdCard(Boolean hideIdCard) {
        this.hideIdCard = hideIdCard;
    }

    public Boolean getAllowEditProfile() {
        return allowEditProfile;
    }

    public void setAllowEditProfile(Boolean allowEditProfile) {
        this.allowEditProfile = allowEditProfile;
    }

    public Boolean getHideMyWaitlists() {
        return hideMyWaitlists;
    }

    public void setHideMyWaitlists(Boolean hideMyWaitlists) {
        this.hideMyWaitlists = hideMyWaitlists;
    }

    public Boolean getHideMyPurchases() {
        return hideMyPurchases;
    }

    public void setHideMyPurchases(Boolean hideMyPurchases) {
        this.hideMyPurchases = hideMyPurchases;
    }

    public Boolean getHideMyAccount() {
        return hideMyAccount;
    }

    public void setHideMyAccount(Boolean hideMyAccount) {
        this.hideMyAccount = hideMyAccount;
    }

    public Boolean getHideMyAttendance() {
        return hideMyAttendance;
    }

    public void setHideMyAttendance(Boolean hideMyAttendance) {
        this.hideMyAttendance = hideMyAttendance;
    }

    /**
     * Maps a missing value to false, so this result is never null and can be unboxed directly. The
     * returned value cannot show whether the API sent the flag at all.
     */
    public Boolean getEnableCreateAccount() {
        return enableCreateAccount != null ? enableCreateAccount : false;
    }

    public void setEnableCreateAccount(Boolean enableCreateAccount) {
        this.enableCreateAccount = enableCreateAccount;
    }

    /**
     * Nullable, unlike getEnableCreateAccount just above, which defaults null to false.
     */
    public Boolean isAllowWorkshopsSignUp() {
        return allowWorkshopsSignUp;
    }

    public void setAllowWorkshopsSignUp(Boolean allowWorkshopsSignUp) {
        this.allowWorkshopsSignUp = allowWorkshopsSignUp;
    }

    public Integer getPerkvilleBusinessID() {
        return perkvilleBusinessID;
    }

    public void setPerkvilleBusinessID(Integer perkvilleBusinessID) {
        this.perkvilleBusinessID = perkvilleBusinessID;
    }

    public String getPerkvilleUsername() {
        return perkvilleUsername;
    }

    public void setPerkvilleUsername(String perkvilleUsername) {
        this.perkvilleUsername = perkvilleUsername;
    }

    /**
     * Returns the stored text as it is. toString shows only whether a value is set, not the value.
     */
    public String getPerkvillePassword() {
        return perkvillePassword;
    }

    public void setPerkvillePassword(String perkvillePassword) {
        this.perkvillePassword = perkvillePassword;
    }


    /**
     * Returns false when unset, so this result is never null even though the return type is the
     * wrapper.
     */
    public Boolean getSendLocationIDOnCheckout() {
        return sendLocationIDOnCheckout != null && sendLocationIDOnCheckout;
    }


    public void setSendLocationIDOnCheckout(Boolean sendLocationIDOnCheckout) {
        this.sendLocationIDOnCheckout = sendLocationIDOnCheckout;
    }


    /**
     * Nullable. There is no default here, unlike the flag just above.
     */
    public Boolean getDisableCCPayments() {
        return disableCCPayments;
    }


    public void setDisableCCPayments(Boolean disableCCPayments) {
        this.disableCCPayments = disableCCPayments;
    }


    /**
     * A missing value reads as false, so the profile section stays visible by default.
     */
    public Boolean getHideMyProfile() {
        return hideMyProfile != null && hideMyProfile;
    }


    public void setHideMyProfile(Boolean hideMyProfile) {
        this.hideMyProfile = hideMyProfile;
    }


    /**
     * Nullable. Unboxing without a check throws when the flag is unset.
     */
    public Boolean getShowQuickPicker() {
        return showQuickPicker;
    }

    public void setShowQuickPicker(Boolean showQuickPicker) {
        this.showQuickPicker = showQuickPicker;
    }

    /**
     * A missing value reads as false, so the map is shown by default.
     */
    public Boolean getHideMap() {
        return hideMap != null && hideMap;
    }

    public void setHideMap(Boolean hideMap) {
        this.hideMap = hideMap;
    }

    /**
     * The count is in days. For example, 7 limits the list to appointments up to 7 days ahead. The
     * result is null when unset, and the stored value is not range-checked.
     */
    public Integer getAppointmentsDaysAhead() {
        return appointmentsDaysAhead;
    }

    public void setAppointmentsDaysAhead(Integer appointmentsDaysAhead) {
        this.appointmentsDaysAhead = appointmentsDaysAhead;
    }

    /**
     * Nullable. Callers choose what an unset value means for pinning.
     */
    public Boolean getUseSSLPinning() {
        return useSSLPinning;
    }

    public void setUseSSLPinning(Boolean useSSLPinning) {
        this.useSSLPinning = useSSLPinning;
    }

    public Boolean getHideWaitlistConfirmInfo() {
        return hideWaitlistConfirmInfo;
    }

    public void setHideWaitlistConfirmInfo(Boolean hideWaitlistConfirmInfo) {
        this.hideWaitlistConfirmInfo = hideWaitlistConfirmInfo;
    }

    /**
     * Nullable, with no default applied.
     */
    public Boolean getHideLogin() {
        return hideLogin;
    }

    public void setHideLogin(Boolean hideLogin) {
        this.hideLogin = hideLogin;
    }


    public Boolean getHideFacebookLogin() {
        return hideFacebookLogin;
    }

    public void setHideFacebookLogin(Boolean hideFacebookLogin) {
        this.hideFacebookLogin = hideFacebookLogin;
    }

    public Boolean getAllowAppointmentsSignUp() {
        return allowAppointmentsSignUp;
    }

    public void setAllowAppointmentsSignUp(Boolean allowAppointmentsSignUp) {
        this.allowAppointmentsSignUp = allowAppointmentsSignUp;
    }

    /**
     * This getter and the other MBO tab flags below return null when unset. They are not defaulted
     * to false.
     */
    public Boolean getDisableMBOTabsClasses() {
        return disableMBOTabsClasses;
    }

    public void setDisableMBOTabsClasses(Boolean disableMBOTabsClasses) {
        this.disableMBOTabsClasses = disableMBOTabsClasses;
    }

    public Boolean getDisableMBOTabsAppointments() {
        return disableMBOTabsAppointments;
    }

    public void setDisableMBOTabsAppointments(Boolean disableMBOTabsAppointments) {
        this.disableMBOTabsAppointments = disableMBOTabsAppointments;
    }

    public Boolean getDisableMBOTabsWorkshops() {
        return disableMBOTabsWorkshops;
    }

    public void setDisableMBOTabsWorkshops(Boolean disableMBOTabsWorkshops) {
        this.disableMBOTabsWorkshops = disableMBOTabsWorkshops;
    }

    /**
     * The count is in days, as with getAppointmentsDaysAhead. For example, 7 shows classes up to 7
     * days ahead. The result is null when unset.
     */
    public Integer getClassesDaysAhead() {
        return classesDaysAhead;
    }

    public void setClassesDaysAhead(Integer classesDaysAhead) {
        this.classesDaysAhead = classesDaysAhead;
    }

    public Boolean getDisableMBOTabsManagement() {
        return disableMBOTabsManagement;
    }

    public void setDisableMBOTabsManagement(Boolean disableMBOTabsManagement) {
        this.disableMBOTabsManagement = disableMBOTabsManagement;
    }

    /**
     * Returns Boolean.FALSE for a missing value, so this result is never null.
     */
    public Boolean getEnableLiveEdit() {
        return enableLiveEdit != null ? enableLiveEdit : Boolean.FALSE;
    }

    public void setEnableLiveEdit(Boolean enableLiveEdit) {
        this.enableLiveEdit = enableLiveEdit;
    }

    /**
     * The result is null when no default screen was set. Callers must pick an initial screen
     * themselves in that case.
     */
    public DefaultScreenEnum getDefaultScreen() {
        return defaultScreen;
    }

    public void setDefaultScreen(DefaultScreenEnum defaultScreen) {
        this.defaultScreen = defaultScreen;
    }

    public Boolean getHideCanceledClasses() {
        return hideCanceledClasses;
    }

    public void setHideCanceledClasses(Boolean hideCanceledClasses) {
        this.hideCanceledClasses = hideCanceledClasses;
    }

    public Boolean getHideClassRoomInformation() {
        return hideClassRoomInformation;
    }

    public void setHideClassRoomInformation(Boolean hideClassRoomInformation) {
        this.hideClassRoomInformation = hideClassRoomInformation;
    }


    /**
     * Nullable. An unset value comes back as null.
     */
    public Boolean getDisableForgotPassword() {
        return disableForgotPassword;
    }

    public void setDisableForgotPassword(Boolean disableForgotPassword) {
        this.disableForgotPassword = disableForgotPassword;
    }

    public Boolean getHideAppointmentLength() {
        return hideAppointmentLength;
    }

    public void setHideAppointmentLength(Boolean hideAppointmentLength) {
        this.hideAppointmentLength = hideAppointmentLength;
    }

    public Boolean getDisableGPSSignIn() {
        return disableGPSSignIn;
    }

    public void setDisableGPSSignIn(Boolean disableGPSSignIn) {
        this.disableGPSSignIn = disableGPSSignIn;
    }

    /**
     * The radius is in meters, as noted on the field. The result is null when unset, and the
     * stored value is not range-checked.
     */
    public Integer getSelfCheckinRadius() {
        return selfCheckinRadius;
    }

    public void setSelfCheckinRadius(Integer selfCheckinRadius) {
        this.selfCheckinRadius = selfCheckinRadius;
    }

    /**
     * The value is in minutes, as noted on the field, and is nullable.
     */
    public Integer getSelfCheckinAlarmMin() {
        return selfCheckinAlarmMin;
    }

    public void setSelfCheckinAlarmMin(Integer selfCheckinAlarmMin) {
        this.selfCheckinAlarmMin = selfCheckinAlarmMin;
    }

    public Boolean getHideMembershipProfileInfo() {
        return hideMembershipProfileInfo;
    }

    public void setHideMembershipProfileInfo(Boolean hideMembershipProfileInfo) {
        this.hideMembershipProfileInfo = hideMembershipProfileInfo;
    }

    /**
     * Nullable. The field is marked optional, so an absent value reaches the caller as null.
     */
    public Boolean getDisableAddToCalendar() {
        return disableAddToCalendar;
    }

    public void setDisableAddToCalendar(Boolean disableAddToCalendar) {
        this.disableAddToCalendar = disableAddToCalendar;
    }

    @Override
    public String toString() {
        // The output prints the raw field values, not the getter results, with the password masked. Flags that the getters
        // default to false still show as null here. Some entries appear twice, and the labels do
        // not always match the field names. The category filter array is joined with commas and
        // wrapped in brackets.
        return "GymSettings [" +
                "instructorName= " + instructorNameAvailable +
                ", allowSignup=" + allowMobileSignup +
                ", showSpaceAvailableInClass=" + spaceInClassAvailable +
                ", showClassDuration=" + classDurationAvailable +
                ", recurringReservations=" + recurringReservations +
                ", barcodeType=" + barcodeType +
                ", getServicesSortOrder=" + getServicesSortOrder +
                ", feedbackEmail=" + feedbackEmail +
                ", showClassDuration=" + classDurationAvailable +
                ", recurringReservations=" + recurringReservations +
                ", appointmentsDescriptionLines=" + appointmentsDescriptionLines +
                ", enableWorkshops=" + enableWorkshops +
                ", enableAppointments=" + enableAppointments +
                ", enableClasses=" + enableClasses +
                ", enableMyInfoAppointments=" + enableMyInfoAppointments +
                ", groupAppointmentsPrograms=" + groupAppointmentsPrograms +
                ", sortAppointmentsByDate=" + sortAppointmentsByDate +
                ", enableBuyServicesTab=" + enableBuyServicesTab +
                ", enableWhatshotTab=" + enableWhatshotTab +
                ", forceWebPayments=" + forceWebPayments +
                ", showWorkshopsInClassesTab=" + showWorkshopsInClassesTab +
                ", hideUserPhoto=" + hideUserPhoto +
                ", hideIdCard=" + hideIdCard +
                ", allowEditProfile=" + allowEditProfile +
                ", hideMyWaitlists=" + hideMyWaitlists +
                ", hideMyPurchases=" + hideMyPurchases +
                ", hideMyAccount=" + hideMyAccount +
                ", hideMyAttendance=" + hideMyAttendance +
                ", enableCreateAccount=" + enableCreateAccount +
                ", allowWorkshopsSignUp=" + allowWorkshopsSignUp +
                ", perkvilleBusinessID=" + perkvilleBusinessID +
                ", perkvilleUsername=" + perkvilleUsername +
                ", perkvillePassword=" + (perkvillePassword != null ? "****" : null) +
                ", sendLocationIDOnCheckout=" + sendLocationIDOnCheckout +
                ", disableCCPayments=" + disableCCPayments +
                ", hideMyProfile=" + hideMyProfile +
                ", showQuickPicker=" + showQuickPicker +
                ", hideMap=" + hideMap +
                ", appointmentsDaysAhead=" + appointmentsDaysAhead +
                ", useSSLPinning=" + useSSLPinning +
                ", hideWaitlistConfirmInfo=" + hideWaitlistConfirmInfo +
                ", hideLogin=" + hideLogin +
                ", hideFacebookLogin=" + hideFacebookLogin +
                ", allowAppointmentsSignUp=" + allowAppointmentsSignUp +
                ", disableMBOTabsClasses=" + disableMBOTabsClasses +
                ", disableMBOTabsAppointments=" + disableMBOTabsAppointments +
                ", disableMBOTabsWorkshops=" + disableMBOTabsWorkshops +
                ", classesDaysAhead=" + classesDaysAhead +
                ", disableMBOTabsManagement=" + disableMBOTabsManagement +
                ", enableLiveEdit=" + enableLiveEdit +
                ", defaultScreen=" + defaultScreen +
                ", hideCanceledClasses=" + hideCanceledClasses +
                ", hideClassRoomInformation=" + hideClassRoomInformation +
                ", hideAppointmentLength=" + hideAppointmentLength +
                ", mboTabsBlacklist=" + mboTabsBlacklist +
                ", selfCheckinAlarmMin=" + selfCheckinAlarmMin +
                ", selfCheckinRadius=" + selfCheckinRadius +
                ", hideMembershipProfileInfo=" + hideMembershipProfileInfo +
                ", serviceCategoriesIdsFilter=" + "[" + StringUtil.join(serviceCategoriesIdsFilter, ",") + "]" +
                " ]";
    }
}
