/*
 * Turns the gym response object into a GymInfo by sending each part to its own builder: contact
 * goes to ContactFactory, settings to createSettings, each promos group to createPromosGroup and
 * the live-edit object to createLiveEdit. create does the routing and falls back to an empty JSON
 * object for a missing contact or settings, so both builders always get a non-null input.
 * createSettings reads each key through JsonUtil and through optEnum, which matches a value
 * against an enum by name. One shared instance is reached through getFactory(), and
 * promosGroupFactory is the adapter that lets JsonUtil.optModelObjectList build promos groups with
 * the private instance method.
 */
package com.weldaza.fma.server.api.json.factories;

import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymLiveEdit;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Builds a GymInfo from the gym response: {@code contact} (read by {@link ContactFactory}),
 * {@code settings}, {@code promos_groups} and {@code live_edit}. The gym id is not read here; the
 * callers set it.
 */
public class GymInfoFactory implements ModelFactory<GymInfo> {

    /**
     * Log tag for the warnings written when a promos group icon cannot be parsed or an enum
     * setting names no known constant.
     */
    private static final String TAG = GymInfoFactory.class.getSimpleName();

    /**
     * Keys of the top-level gym object read by create; the groups that follow are keys inside the
     * nested objects.
     */
    private static final String CONTACT_JSON_FIELD = "contact";
    private static final String SETTINGS_JSON_FIELD = "settings";
    private static final String PROMOS_GROUPS_JSON_FIELD = "promos_groups";
    private static final String LIVE_EDIT_JSON_FIELD = "live_edit";

    // promos group
    private static final String PROMOS_GROUP_ID_JSON_FIELD = "id";
    private static final String PROMOS_GROUP_NAME_JSON_FIELD = "name";
    private static final String PROMOS_GROUP_ICON_JSON_FIELD = "icon";

    // live edit
    private static final String LIVE_EDIT_BUTTON_NAME_JSON_FIELD = "button_name";
    /**
     * Both schedule keys are read as plain strings by createLiveEdit, and either one may be null
     * independently of the other.
     */
    private static final String LIVE_EDIT_SCHEDULE_URL_JSON_FIELD = "schedule_url";
    private static final String LIVE_EDIT_SCHEDULE_DIRECT_URL_JSON_FIELD = "schedule_direct_url";

    // settings
    private static final String INSTRUCTOR_NAME_AVAILABLE_JSON_FIELD = "instructor_name_available";
    /**
     * Each settings key is read exactly once in createSettings, so a new setting needs both a
     * constant here and a matching setter call there, or it is silently ignored.
     */
    private static final String SPACE_IN_CLASS_AVAILABLE_JSON_FIELD = "space_in_class_available";
    private static final String CLASS_DURATION_AVAILABLE_JSON_FIELD = "class_duration_available";
    private static final String ALLOW_MOBILE_SIGNUP_JSON_FIELD = "allow_mobile_signup";
    private static final String RECURRING_RESERVATIONS_JSON_FIELD = "recurring_reservations";
    private static final String ANDROID_ENABLED_JSON_FIELD = "android_enabled";
    private static final String BARCODE_TYPE_JSON_FIELD = "barcode_type";
    private static final String GET_SERVICES_SORT_ORDER_JSON_FIELD = "get_services_sort_order";
    private static final String FEEDBACK_EMAIL_JSON_FIELD = "feedback_email";
    private static final String APPOINTMENTS_DESCRIPTION_LINES_JSON_FIELD = "appointments_description_lines";
    private static final String ENABLE_WORKSHOPS_JSON_FIELD = "enable_workshops";
    private static final String ENABLE_APPOINTMENTS_JSON_FIELD = "enable_appointments";
    private static final String ENABLE_CLASSES_JSON_FIELD = "enable_classes";
    private static final String ENABLE_MY_INFO_APPOINTMENTS_JSON_FIELD = "enable_my_info_appointments";
    private static final String GROUP_APPOINTMENTS_PROGRAMS_JSON_FIELD = "group_appointments_programs";
    private static final String SORT_APPOINTMENTS_BY_DATE_JSON_FIELD = "sort_appointments_by_date";
    private static final String ENABLE_BUY_SERVICES_TAB_JSON_FIELD = "enable_buy_services_tab";
    private static final String ENABLE_WHATSHOT_TAB_JSON_FIELD = "enable_whatshot_tab";
    private static final String FORCE_WEB_PAYMENTS_JSON_FIELD = "force_web_payments";
    private static final String SHOW_WORKSHOPS_IN_CLASSES_TAB_JSON_FIELD = "show_workshops_in_classes_tab";
    private static final String HIDE_USER_PHOTO_JSON_FIELD = "hide_user_photo";
    private static final String HIDE_ID_CARD_JSON_FIELD = "hide_id_card";
    private static final String ALLOW_EDIT_PROFILE_JSON_FIELD = "allow_edit_profile";
    private static final String HIDE_MY_WAITLISTS_JSON_FIELD = "hide_my_waitlists";
    private static final String HIDE_MY_PURCHASES_JSON_FIELD = "hide_my_purchases";
    private static final String HIDE_MY_ACCOUNT_JSON_FIELD = "hide_my_account";
    private static final String HIDE_MY_ATTENDANCE_JSON_FIELD = "hide_my_attendance";
    private static final String ENABLE_CREATE_ACCOUNT_JSON_FIELD = "enable_create_account";
    private static final String ALLOW_WORKSHOPS_SIGN_UP_JSON_FIELD = "allow_workshops_sign_up";
    private static final String PERKVILLE_BUSINESS_ID_JSON_FIELD = "perkville_business_id";
    private static final String PERKVILLE_USERNAME_JSON_FIELD = "perkville_username";
    private static final String PERKVILLE_PASSWORD_JSON_FIELD = "perkville_password";
    private static final String SEND_LOCATION_ID_ON_CHECKOUT_JSON_FIELD = "send_location_id_on_checkout";
    private static final String DISABLE_CC_PAYMENTS_JSON_FIELD = "disable_cc_payments";
    private static final String HIDE_MY_PROFILE_JSON_FIELD = "hide_my_profile";
    private static final String SHOW_QUICK_PICKER_JSON_FIELD = "show_quick_picker";
    private static final String HIDE_MAP_JSON_FIELD = "hide_map";
    private static final String APPOINTMENTS_DAYS_AHEAD_JSON_FIELD = "appointments_days_ahead";
    private static final String USE_SSL_PINNING_JSON_FIELD = "use_ssl_pinning";
    private static final String HIDE_WAITLIST_CONFIRM_INFO_JSON_FIELD = "hide_waitlist_confirm_info";
    private static final String HIDE_LOGIN_JSON_FIELD = "hide_login";
    private static final String HIDE_FACEBOOK_LOGIN_JSON_FIELD = "hide_facebook_login";
    private static final String ALLOW_APPOINTMENTS_SIGN_UP_JSON_FIELD = "allow_appointments_sign_up";
    private static final String DISABLE_MBO_TABS_CLASSES_JSON_FIELD = "disable_mbo_tabs_classes";
    private static final String DISABLE_MBO_TABS_APPOINTMENTS_JSON_FIELD = "disable_mbo_tabs_appointments";
    private static final String DISABLE_MBO_TABS_WORKSHOPS_JSON_FIELD = "disable_mbo_tabs_workshops";
    private static final String CLASSES_DAYS_AHEAD_JSON_FIELD = "classes_days_ahead";
    private static final String DISABLE_MBO_TABS_MANAGEMENT_JSON_FIELD = "disable_mbo_tabs_management";
    private static final String ENABLE_LIVE_EDIT_JSON_FIELD = "enable_live_edit";
    private static final String DEFAULT_SCREEN_JSON_FIELD = "default_screen";
    private static final String HIDE_CANCELED_CLASSES_JSON_FIELD = "hide_canceled_classes";
    private static final String HIDE_CLASS_ROOM_INFORMATION_JSON_FIELD = "hide_class_room_information";
    private static final String DISABLE_FORGOT_PASSWORD_JSON_FIELD = "disable_forgot_password";
    private static final String HIDE_APPOINTMENT_LENGTH_JSON_FIELD = "hide_appointment_length";
    private static final String DISABLE_GPS_SIGN_IN_JSON_FIELD = "disable_gps_sign_in";
    private static final String HIDE_MEMBERSHIP_PROFILE_INFO_JSON_FIELD = "hide_membership_profile_info";
    private static final String SELF_CHECKIN_RADIUS_JSON_FIELD = "self_checkin_radius";
    private static final String SELF_CHECKIN_ALARM_MIN_JSON_FIELD = "self_checkin_alarm_min";
    private static final String DISABLE_ADD_TO_CALENDAR_JSON_FIELD = "disable_add_to_calendar";
    private static final String MBO_TABS_BLACKLIST_JSON_FIELD = "mbo_tabs_blacklist";
    private static final String SERVICE_CATEGORIES_IDS_FILTER_JSON_FIELD = "service_categories_ids_filter";

    /**
     * The factory holds no per-call state, so this one instance serves every caller.
     */
    private static GymInfoFactory factory = new GymInfoFactory();

    /**
     * An instance field rather than a static one, because it calls the instance method
     * createPromosGroup; it exists only so JsonUtil.optModelObjectList can build each element of
     * the promos group list.
     */
    private final ModelFactory<PromosGroup> promosGroupFactory = new ModelFactory<PromosGroup>() {
        @Override
        public PromosGroup create(JSONObject jsonObject) {
            return createPromosGroup(jsonObject);
        }
    };

    public static GymInfoFactory getFactory() {
        return factory;
    }

    /**
     * Never returns null, and the result always has a contact and settings (empty when the
     * response lacks them), since callers read both without checks.
     */
    @Override
    public GymInfo create(JSONObject jsonObject) {
        // Created before the null check so that a null input still yields a GymInfo with an empty
        // contact and settings.
        GymInfo gymInfo = new GymInfo();
        // These stay null when the input is null, so the fallbacks further down apply.
        JSONObject contact = null;
        JSONObject settings = null;

        if (jsonObject != null) {
            // org.json optJSONObject returns null both for a missing key and for a value that is
            // not an object, so "contact": "x" is treated the same as no contact and gets an empty
            // one.
            contact = jsonObject.optJSONObject(CONTACT_JSON_FIELD);
            settings = jsonObject.optJSONObject(SETTINGS_JSON_FIELD);
            // When the key is missing or JSON null the setter is never called, so GymInfo keeps
            // whatever promos groups it starts with.
            if (!jsonObject.isNull(PROMOS_GROUPS_JSON_FIELD)) {
                List<PromosGroup> promosGroups = JsonUtil.optModelObjectList(
                        jsonObject.opt(PROMOS_GROUPS_JSON_FIELD), promosGroupFactory);
                gymInfo.setPromosGroups(promosGroups);
            }
            // Unlike contact and settings, live edit has no fallback: a missing key or a
            // non-object value stores null, so readers of the live edit must check for it.
            gymInfo.setLiveEdit(createLiveEdit(jsonObject.optJSONObject(LIVE_EDIT_JSON_FIELD)));
        }
        // ContactFactory always receives a non-null object here; an empty one stands for a
        // response without a contact.
        gymInfo.setContact(ContactFactory.getFactory().create(
                (contact != null) ? contact : new JSONObject()));
        // With an empty object every JsonUtil read in createSettings gives null, so only the
        // barcode type ends up with a value, CODE_39.
        gymInfo.setSettings(createSettings((settings != null) ? settings : new JSONObject()));
        return gymInfo;
    }

    private PromosGroup createPromosGroup(JSONObject jsonObject) {
        // Each field below is set only when its key is present and not JSON null, so absent fields
        // keep the PromosGroup defaults.
        PromosGroup promosGroup = new PromosGroup();
        if (!jsonObject.isNull(PROMOS_GROUP_ID_JSON_FIELD)) {
            // org.json optLong gives 0 for a value that cannot be read as a number, so a
            // non-numeric id becomes 0 rather than failing.
            promosGroup.setId(jsonObject.optLong(PROMOS_GROUP_ID_JSON_FIELD));
        }
        if (!jsonObject.isNull(PROMOS_GROUP_NAME_JSON_FIELD)) {
            promosGroup.setName(jsonObject.optString(PROMOS_GROUP_NAME_JSON_FIELD));
        }
        if (!jsonObject.isNull(PROMOS_GROUP_ICON_JSON_FIELD)) {
            // Either the icon character itself ("\uf06b") or its code in hexadecimal ("f06b").
            String icon = jsonObject.optString(PROMOS_GROUP_ICON_JSON_FIELD);
            // A one-character string is taken as the glyph itself; anything longer or shorter goes
            // to the hexadecimal branch.
            if (icon.length() == 1) {
                promosGroup.setFontAwesomeIcon(icon.charAt(0));
            } else {
                try {
                    // Example: "f06b" parses as 0xF06B, which is 61547, and that code becomes the
                    // char. An empty string also lands here and makes parseInt throw.
                    promosGroup.setFontAwesomeIcon((char) Integer.parseInt(icon, 16));
                } catch (NumberFormatException e) {
                    // An unparseable icon is logged and left unset; the group itself is still
                    // returned with its id and name.
                    Log.w(TAG, "Invalid icon: " + icon);
                }
            }
        }
        return promosGroup;
    }

    /**
     * Returns null for a null input, which create stores directly as the live edit.
     */
    private GymLiveEdit createLiveEdit(JSONObject jsonObject) {
        GymLiveEdit liveEdit = null;
        if (jsonObject != null) {
            liveEdit = new GymLiveEdit();
            // Each JsonUtil.optString call gives null for a missing or JSON null key, so a
            // live-edit object may hold any mix of null fields.
            liveEdit.setButtonName(JsonUtil.optString(jsonObject, LIVE_EDIT_BUTTON_NAME_JSON_FIELD));
            liveEdit.setScheduleURL(JsonUtil.optString(jsonObject, LIVE_EDIT_SCHEDULE_URL_JSON_FIELD));
            liveEdit.setScheduleDirectURL(JsonUtil.optString(jsonObject,
                    LIVE_EDIT_SCHEDULE_DIRECT_URL_JSON_FIELD));
        }
        return liveEdit;
    }

    /**
     * The JsonUtil readers give null for a missing or JSON null key, which leaves that setting
     * unset, as on a new GymSettings. The two enum settings keep the model's default unless the
     * key names one of their constants.
     */
    private GymSettings createSettings(JSONObject json) {
        // A new GymSettings per call, so responses never share a settings object.
        GymSettings settings = new GymSettings();
        settings.setInstructorNameAvailable(JsonUtil.optBoolean(json, INSTRUCTOR_NAME_AVAILABLE_JSON_FIELD));
        settings.setSpaceInClassAvailable(JsonUtil.optBoolean(json, SPACE_IN_CLASS_AVAILABLE_JSON_FIELD));
        settings.setClassDurationAvailable(JsonUtil.optBoolean(json, CLASS_DURATION_AVAILABLE_JSON_FIELD));
        settings.setAllowMobileSignup(JsonUtil.optBoolean(json, ALLOW_MOBILE_SIGNUP_JSON_FIELD));
        settings.setRecurringReservations(JsonUtil.optBoolean(json, RECURRING_RESERVATIONS_JSON_FIELD));
        settings.setAndroidEnabled(JsonUtil.optBoolean(json, ANDROID_ENABLED_JSON_FIELD));
        // optEnum ignores case and surrounding spaces, so " qr_code " yields QR_CODE; an unknown
        // name yields null.
        BarcodeFormat barcodeType = optEnum(json, BARCODE_TYPE_JSON_FIELD, BarcodeFormat.class);
        // CODE_39 when unset, the same fallback the card screens use when there are no settings.
        settings.setBarcodeType((barcodeType != null) ? barcodeType : BarcodeFormat.CODE_39);
        // Only a recognised sort order reaches the setter; a missing or unknown one leaves the
        // GymSettings default in place.
        GetServicesSortOrder sortOrder = optEnum(json, GET_SERVICES_SORT_ORDER_JSON_FIELD,
                GetServicesSortOrder.class);
        if (sortOrder != null) {
            settings.setGetServicesSortOrder(sortOrder);
        }
        // String settings are null when the key is missing or JSON null, and are stored as-is
        // otherwise.
        settings.setFeedbackEmail(JsonUtil.optString(json, FEEDBACK_EMAIL_JSON_FIELD));
        // Numeric settings such as this line count come back from optInteger as null when missing,
        // so callers must handle null and not assume zero.
        settings.setAppointmentsDescriptionLines(JsonUtil.optInteger(json, APPOINTMENTS_DESCRIPTION_LINES_JSON_FIELD));
        settings.setEnableWorkshops(JsonUtil.optBoolean(json, ENABLE_WORKSHOPS_JSON_FIELD));
        settings.setEnableAppointments(JsonUtil.optBoolean(json, ENABLE_APPOINTMENTS_JSON_FIELD));
        settings.setEnableClasses(JsonUtil.optBoolean(json, ENABLE_CLASSES_JSON_FIELD));
        settings.setEnableMyInfoAppointments(JsonUtil.optBoolean(json, ENABLE_MY_INFO_APPOINTMENTS_JSON_FIELD));
        settings.setGroupAppointmentsPrograms(JsonUtil.optBoolean(json, GROUP_APPOINTMENTS_PROGRAMS_JSON_FIELD));
        settings.setSortAppointmentsByDate(JsonUtil.optBoolean(json, SORT_APPOINTMENTS_BY_DATE_JSON_FIELD));
        settings.setEnableBuyServicesTab(JsonUtil.optBoolean(json, ENABLE_BUY_SERVICES_TAB_JSON_FIELD));
        settings.setEnableWhatshotTab(JsonUtil.optBoolean(json, ENABLE_WHATSHOT_TAB_JSON_FIELD));
        settings.setForceWebPayments(JsonUtil.optBoolean(json, FORCE_WEB_PAYMENTS_JSON_FIELD));
        settings.setShowWorkshopsInClassesTab(JsonUtil.optBoolean(json, SHOW_WORKSHOPS_IN_CLASSES_TAB_JSON_FIELD));
        settings.setHideUserPhoto(JsonUtil.optBoolean(json, HIDE_USER_PHOTO_JSON_FIELD));
        settings.setHideIdCard(JsonUtil.optBoolean(json, HIDE_ID_CARD_JSON_FIELD));
        settings.setAllowEditProfile(JsonUtil.optBoolean(json, ALLOW_EDIT_PROFILE_JSON_FIELD));
        settings.setHideMyWaitlists(JsonUtil.optBoolean(json, HIDE_MY_WAITLISTS_JSON_FIELD));
        settings.setHideMyPurchases(JsonUtil.optBoolean(json, HIDE_MY_PURCHASES_JSON_FIELD));
        settings.setHideMyAccount(JsonUtil.optBoolean(json, HIDE_MY_ACCOUNT_JSON_FIELD));
        settings.setHideMyAttendance(JsonUtil.optBoolean(json, HIDE_MY_ATTENDANCE_JSON_FIELD));
        settings.setEnableCreateAccount(JsonUtil.optBoolean(json, ENABLE_CREATE_ACCOUNT_JSON_FIELD));
        settings.setAllowWorkshopsSignUp(JsonUtil.optBoolean(json, ALLOW_WORKSHOPS_SIGN_UP_JSON_FIELD));
        // Read as an integer, unlike the username and password below, which are read as strings.
        settings.setPerkvilleBusinessID(JsonUtil.optInteger(json, PERKVILLE_BUSINESS_ID_JSON_FIELD));
        settings.setPerkvilleUsername(JsonUtil.optString(json, PERKVILLE_USERNAME_JSON_FIELD));
        settings.setPerkvillePassword(JsonUtil.optString(json, PERKVILLE_PASSWORD_JSON_FIELD));
        settings.setSendLocationIDOnCheckout(JsonUtil.optBoolean(json, SEND_LOCATION_ID_ON_CHECKOUT_JSON_FIELD));
        settings.setDisableCCPayments(JsonUtil.optBoolean(json, DISABLE_CC_PAYMENTS_JSON_FIELD));
        settings.setHideMyProfile(JsonUtil.optBoolean(json, HIDE_MY_PROFILE_JSON_FIELD));
        settings.setShowQuickPicker(JsonUtil.optBoolean(json, SHOW_QUICK_PICKER_JSON_FIELD));
        settings.setHideMap(JsonUtil.optBoolean(json, HIDE_MAP_JSON_FIELD));
        settings.setAppointmentsDaysAhead(JsonUtil.optInteger(json, APPOINTMENTS_DAYS_AHEAD_JSON_FIELD));
        settings.setUseSSLPinning(JsonUtil.optBoolean(json, USE_SSL_PINNING_JSON_FIELD));
        settings.setHideWaitlistConfirmInfo(JsonUtil.optBoolean(json, HIDE_WAITLIST_CONFIRM_INFO_JSON_FIELD));
        settings.setHideLogin(JsonUtil.optBoolean(json, HIDE_LOGIN_JSON_FIELD));
        settings.setHideFacebookLogin(JsonUtil.optBoolean(json, HIDE_FACEBOOK_LOGIN_JSON_FIELD));
        settings.setAllowAppointmentsSignUp(JsonUtil.optBoolean(json, ALLOW_APPOINTMENTS_SIGN_UP_JSON_FIELD));
        settings.setDisableMBOTabsClasses(JsonUtil.optBoolean(json, DISABLE_MBO_TABS_CLASSES_JSON_FIELD));
        settings.setDisableMBOTabsAppointments(JsonUtil.optBoolean(json, DISABLE_MBO_TABS_APPOINTMENTS_JSON_FIELD));
        settings.setDisableMBOTabsWorkshops(JsonUtil.optBoolean(json, DISABLE_MBO_TABS_WORKSHOPS_JSON_FIELD));
        settings.setClassesDaysAhead(JsonUtil.optInteger(json, CLASSES_DAYS_AHEAD_JSON_FIELD));
        settings.setDisableMBOTabsManagement(JsonUtil.optBoolean(json, DISABLE_MBO_TABS_MANAGEMENT_JSON_FIELD));
        settings.setEnableLiveEdit(JsonUtil.optBoolean(json, ENABLE_LIVE_EDIT_JSON_FIELD));
        // Unlike the sort order, the default screen is passed to its setter even when optEnum
        // returns null, so an unknown or missing name stores null.
        settings.setDefaultScreen(optEnum(json, DEFAULT_SCREEN_JSON_FIELD, DefaultScreenEnum.class));
        settings.setHideCanceledClasses(JsonUtil.optBoolean(json, HIDE_CANCELED_CLASSES_JSON_FIELD));
        settings.setHideClassRoomInformation(JsonUtil.optBoolean(json, HIDE_CLASS_ROOM_INFORMATION_JSON_FIELD));
        settings.setDisableForgotPassword(JsonUtil.optBoolean(json, DISABLE_FORGOT_PASSWORD_JSON_FIELD));
        settings.setHideAppointmentLength(JsonUtil.optBoolean(json, HIDE_APPOINTMENT_LENGTH_JSON_FIELD));
        settings.setDisableGPSSignIn(JsonUtil.optBoolean(json, DISABLE_GPS_SIGN_IN_JSON_FIELD));
        settings.setHideMembershipProfileInfo(JsonUtil.optBoolean(json, HIDE_MEMBERSHIP_PROFILE_INFO_JSON_FIELD));
        settings.setSelfCheckinRadius(JsonUtil.optInteger(json, SELF_CHECKIN_RADIUS_JSON_FIELD));
        settings.setSelfCheckinAlarmMin(JsonUtil.optInteger(json, SELF_CHECKIN_ALARM_MIN_JSON_FIELD));
        settings.setDisableAddToCalendar(JsonUtil.optBoolean(json, DISABLE_ADD_TO_CALENDAR_JSON_FIELD));
        // The blacklist is read as a list of integers, while the category filter on the next call
        // is read as an array of strings.
        settings.setMboTabsBlacklist(JsonUtil.optIntegerList(json, MBO_TABS_BLACKLIST_JSON_FIELD));
        settings.setServiceCategoriesIdsFilter(JsonUtil.optStringArray(json,
                SERVICE_CATEGORIES_IDS_FILTER_JSON_FIELD));
        return settings;
    }

    /**
     * Reads an enum constant by its name, ignoring case.
     *
     * @return the constant, or null when the key is missing, JSON null or names no constant
     */
    private static <E extends Enum<E>> E optEnum(JSONObject json, String name, Class<E> enumType) {
        // JsonUtil.optString returns null for a missing or JSON null key, which skips the search
        // and, with it, the warning.
        String value = JsonUtil.optString(json, name);
        if (value != null) {
            // A linear scan over every constant; trimming the value and ignoring case means
            // "Code_128" and "CODE_128" both match the same constant.
            for (E constant : enumType.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(value.trim())) {
                    return constant;
                }
            }
            // Logged only when a value was present but matched no constant, so a missing key stays
            // silent.
            Log.w(TAG, "Unknown " + name + ": " + value);
        }
        return null;
    }
}
