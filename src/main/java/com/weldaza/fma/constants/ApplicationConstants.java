/*
 * Exposes application settings as static final fields whose values are mostly read from
 * configuration properties through PropertiesUtils while the class is being initialized, so each
 * value is fixed for the life of the process. String, boolean and float values come from the
 * matching getters, some given a fallback argument, and comma-separated properties are split into
 * arrays. Java runs these initializers in declaration order, so a field that builds on another
 * non-constant field has to stay below it.
 */
package com.weldaza.fma.constants;

import com.weldaza.fma.util.PropertiesUtils;

public class ApplicationConstants {

    public final static String OWNER_ID = PropertiesUtils.getStringProperty(
            "fma.customizations.ownerId");

    public final static String BASE_JSON_SERVER_URI = PropertiesUtils.getStringProperty(
            "fma.application.json_server");

    public final static String BASE_SOAP_SERVER_URI = PropertiesUtils.getStringProperty(
            "mbo.application.soap_server");

    public final static String WEB_PAYMENT_URL = PropertiesUtils.getStringProperty(
            "mbo.application.web_payment");

    public final static String WEB_LOGOUT_URL = PropertiesUtils.getStringProperty(
            "mbo.application.web_logout");

    public final static String PKV_API_URI = PropertiesUtils.getStringProperty(
            "pkv.application.api_server");

    // OTHER
    public final static String DEFAULT_PRIVACY_URL = "http://privacy-policy.truste"
            + ".com/certified-policy/mobile/app/en/MINDBODYEngage.com/index.html";

    /**
     * DEFAULT_PRIVACY_URL is a compile-time constant, so it is already set here whatever the
     * declaration order; the same value is passed as the fallback for both the terms and the
     * privacy settings.
     */
    public final static String SETTINGS_TOS_URL = PropertiesUtils.getStringProperty(
            "fma.settings.tos", DEFAULT_PRIVACY_URL);

    /**
     * Unlike DEFAULT_PRIVACY_URL, BASE_JSON_SERVER_URI is read at run time, so this works only
     * because that field is declared above; otherwise the fallback would start with the text null,
     * giving null/mobileapp/faq.html.
     */
    public final static String SETTINGS_FAQ_URL = PropertiesUtils.getStringProperty(
            "fma.settings.faq", BASE_JSON_SERVER_URI + "/mobileapp/faq.html");

    public final static String SETTINGS_PRIVACY_URL = PropertiesUtils.getStringProperty(
            "fma.settings.privacy", DEFAULT_PRIVACY_URL);

    public final static String FLURRY_API_KEY = PropertiesUtils.getStringProperty(
            "fma.flurry_key");

    public final static String GCM_PROJECT_ID = PropertiesUtils.getStringProperty(
            "fma.gcm_project_id");

    /**
     * The character classes list only lowercase a-z, so an address with capital letters fails to
     * match unless the pattern is compiled case-insensitively or the input is lowercased first.
     */
    public final static String EMAIL_VALIDATION_PATTERN = "[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";

    public final static int MIN_LOGIN_PASSWORD_LENGTH = 6;


    // CUSTOMIZATION
    public static final String[] CUSTOMIZATION_EXCLUDE_PROGRAM_IDS = PropertiesUtils
            .getStringProperty("fma.customizations.excludeProgramIDs").split(",");

    /**
     * As with the array above, split runs during class initialization, so a property that comes
     * back null makes the whole class fail to load. The split does not trim, so "12, 34" gives
     * "12" and " 34", and an empty value gives one empty entry rather than an empty array.
     */
    public static final String[] CUSTOMIZATION_EXCLUDE_PROGRAM_IDS_ON_ENROLLMENT_TAB =
            PropertiesUtils.getStringProperty("fma.customizations.excludeProgramIDsOnEnrollmentTab").split(",");

    public static final boolean CUSTOMIZATION_SHOW_CONTACT_TITLE = PropertiesUtils.getBooleanProperty
            ("fma.customizations.showContactTitle");

    public static final boolean CUSTOMIZATIONS_HIDE_CALENDAR_ADDRESS = PropertiesUtils.getBooleanProperty
            ("fma.customizations.hideCalendarAddress");

    public static final boolean CUSTOMIZATION_APPOINTMENT_SEND_EMAIL = PropertiesUtils.getBooleanProperty
            ("fma.customizations.sendEmailConfirmation");

    public static final boolean CUSTOMIZATIONS_SHOW_UNAVAILABLE_ENROLLMENTS = PropertiesUtils.getBooleanProperty
            ("fma.customizations.showUnavailableEnrollments");

    public static final boolean CUSTOMIZATIONS_DISABLE_CHECKOUT = PropertiesUtils.getBooleanProperty
            ("fma.customizations.disableCheckout");

    public static final boolean CUSTOMIZATIONS_DISABLE_PHONE_FORMATTING = PropertiesUtils.getBooleanProperty
            ("fma.customizations.disablePhoneFormatting");

    /**
     * The value is lowercased before splitting, so every entry is lowercase; toLowerCase() with no
     * argument uses the default locale.
     */
    public static final String CUSTOMIZATION_BUY_SERVICES_FILTER[] = PropertiesUtils.getStringProperty
            ("fma.customizations.buyServicesFilter").toLowerCase().split(",");

    // time on the schedule page will be darkened based on this float
    public static final float CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING = PropertiesUtils.getFloatProperty
            ("fma.customizations.scheduleTimeBoxDarkening", 0.9f);

    // on the schedule page, the session type name will show over the class name
    public static final boolean CUSTOMIZATIONS_SHOW_SESSION_TYPE_NAME_IN_SCHEDULE = PropertiesUtils
            .getBooleanProperty
            ("fma.customizations.showSessionTypeNameInSchedule");

    // show findAccount button in location screen
    public static final boolean CUSTOMIZATIONS_SHOW_FIND_ACCOUNT_IN_LOCATION = PropertiesUtils
            .getBooleanProperty
                    ("fma.customizations.showFindAccountInLocation");

    // show create account from login error
    public static final boolean CUSTOMIZATIONS_SHOW_CREATE_ACCOUNT_ON_LOGIN_ERROR = PropertiesUtils
            .getBooleanProperty
                    ("fma.customizations.showCreateAccountOnLoginError");

    // disable COPPA age restriction
    public static final boolean CUSTOMIZATIONS_DISABLE_COPPA_AGE_RESTRICTION = PropertiesUtils
            .getBooleanProperty
                    ("fma.customizations.disableCOPPAAgeRestriction");
    // use custom share message
    public static final boolean CUSTOMIZATIONS_USE_CUSTOM_SHARE_MESSAGE = PropertiesUtils
            .getBooleanProperty
                    ("fma.customizations.useCustomShareMessage");

}
