/*
 * Reads one <Row> of location settings into a LocationMBOSettings object, mapping each known child
 * element to a setter. Callers normally use getListParser, whose ListXmlDataParser calls parse
 * once per <Row> inside the enclosing <DataListXmlResult>. parse must be entered on the <Row>
 * start tag and leaves the parser on </Row>, so the list loop can move to the next sibling. A flag
 * that is missing from the row never reaches its setter, and the object keeps whatever value its
 * constructor gave it.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.LocationMBOSettings;

import org.xmlpull.v1.XmlPullParser;

/**
 * <DataListXmlResult>
 * <Row>
 * <AutoEmail>false</AutoEmail>
 * <UseResources>true</UseResources>
 * <UseResourcesAppt>false</UseResourcesAppt>
 * <StudioLocale>EN-US</StudioLocale>
 * <TimeZoneOffset>-6</TimeZoneOffset>
 * <TimeZoneOffsetMin>-360</TimeZoneOffsetMin>
 * <DisplayTimeOffset>00:00:00</DisplayTimeOffset>
 * <UseOnlineStore>true</UseOnlineStore>
 * <UseClientPhotos>true</UseClientPhotos>
 * <StudioCountryCode>1</StudioCountryCode>
 * <LocationCountryCode>1</LocationCountryCode>
 * <UseRegionCurrency>1</UseRegionCurrency>
 * <ApptVariableEndTime>true</ApptVariableEndTime>
 * <ApptDirectConfirm>true</ApptDirectConfirm>
 * <ApptRequireResource>false</ApptRequireResource>
 * <ApptEnableSmartBooking>false</ApptEnableSmartBooking>
 * <ApptStartByBookTime>false</ApptStartByBookTime>
 * <ShowFullTrnName>false</ShowFullTrnName>
 * <ShowLiability>true</ShowLiability>
 * <AllowSignup>true</AllowSignup>
 * <SubsInRed>false</SubsInRed>
 * <UseStates>true</UseStates>
 * <UseClientPhotos1>true</UseClientPhotos1>
 * <UseOnlineStore1>false</UseOnlineStore1>
 * <EnableOnlineStore>true</EnableOnlineStore>
 * <EnableFacebookLogin>false</EnableFacebookLogin>
 * </Row>
 * </DataListXmlResult>
 */
public class LocationMBOSettingsParser extends BaseXmlDataParser<LocationMBOSettings> {
    private final static String TAG = LocationMBOSettingsParser.class.getSimpleName();
    /**
     * Element that wraps each settings record; it is reached through startTag so that the start
     * and end checks in parse always agree.
     */
    private static final String ROW = "Row";
    private static final String AUTO_EMAIL = "AutoEmail";
    private static final String USE_RESOURCES = "UseResources";
    private static final String USE_RESOURCES_APPT = "UseResourcesAppt";
    private static final String STUDIO_LOCALE = "StudioLocale";
    /**
     * TimeZoneOffset, TimeZoneOffsetMin and DisplayTimeOffset are stored as the raw element text
     * (for example "-6", "-360", "00:00:00"), not converted to numbers here.
     */
    private static final String TIMEZONE_OFFSET = "TimeZoneOffset";
    private static final String TIMEZONE_OFFSET_MIN = "TimeZoneOffsetMin";
    private static final String DISPLAY_TIME_OFFSET = "DisplayTimeOffset";
    private static final String USE_ONLINE_STORE = "UseOnlineStore";
    private static final String USE_CLIENT_PHOTOS = "UseClientPhotos";
    /**
     * Both country codes are also kept as text, although UseRegionCurrency, which looks just as
     * numeric, goes through parseInteger.
     */
    private static final String STUDIO_COUNTRY_CODE = "StudioCountryCode";
    private static final String LOCATION_COUNTRY_CODE = "LocationCountryCode";
    private static final String USE_REGION_CURRENCY = "UseRegionCurrency";
    private static final String APPT_VARIABLE_ENDTIME = "ApptVariableEndTime";
    private static final String APPT_DIRECT_CONFIRM = "ApptDirectConfirm";
    private static final String APPT_REQUIRE_RESOURCE = "ApptRequireResource";
    private static final String APPT_ENABLESMART_BOOKING = "ApptEnableSmartBooking";
    private static final String APPT_START_BY_BOOK_TIME = "ApptStartByBookTime";
    private static final String SHOW_FULL_TRN_NAME = "ShowFullTrnName";
    private static final String SHOW_LIABILITY = "ShowLiability";
    private static final String ALLOW_SIGNUP = "AllowSignup";
    private static final String SUBS_IN_RED = "SubsInRed";
    private static final String USE_STATES = "UseStates";
    /**
     * UseClientPhotos1 and UseOnlineStore1 are separate elements; equals is exact and
     * case-sensitive, so they never match UseClientPhotos or UseOnlineStore.
     */
    private static final String USE_CLIENT_PHOTOS1 = "UseClientPhotos1";
    private static final String USE_ONLINE_STORE1 = "UseOnlineStore1";
    private static final String ENABLE_ONLINE_STORE = "EnableOnlineStore";
    private static final String ENABLE_FACEBOOK_LOGIN = "EnableFacebookLogin";

    /**
     * The class holds no per-row state, so one instance serves every list parser built by
     * getListParser.
     */
    private static LocationMBOSettingsParser instance = new LocationMBOSettingsParser();

    /**
     * Builds a new wrapper on each call, all sharing the one instance; the wrapper is meant to
     * start on the enclosing element and returns an empty list if that element has no <Row>
     * children.
     */
    public static ListXmlDataParser<LocationMBOSettings> getListParser() {
        return new ListXmlDataParser<LocationMBOSettings>(instance);
    }

    /**
     * Protected, so a subclass can change which element name both require checks expect.
     */
    protected String startTag() {
        return ROW;
    }

    @Override
    public LocationMBOSettings parse(XmlPullParser parser) throws Exception {
        // Throws unless the current event is the <Row> start tag, which catches a caller that has
        // not yet advanced onto the row.
        parser.require(XmlPullParser.START_TAG, null, startTag());
        LocationMBOSettings info = new LocationMBOSettings();

        // Each pass handles one child element; the loop ends when nextTag reaches </Row>.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "Start tag=" + name);

            // The branches test distinct exact names, so their order has no effect. If a tag
            // appears twice, its setter is called again with the later value.
            if (name.equals(AUTO_EMAIL)) {
                info.setAutoEmail(parseBoolean(safeNextText(parser)));
            } else if (name.equals(USE_RESOURCES)) {
                info.setUseResources(parseBoolean(safeNextText(parser)));
            } else if (name.equals(USE_RESOURCES_APPT)) {
                info.setUseResourcesAppt(parseBoolean(safeNextText(parser)));
            } else if (name.equals(STUDIO_LOCALE)) {
                // StudioLocale is kept as given, for example "EN-US", with no case change or
                // validation.
                info.setStudioLocale(safeNextText(parser));
            } else if (name.equals(TIMEZONE_OFFSET)) {
                info.setTimeZoneOffset(safeNextText(parser));
            } else if (name.equals(TIMEZONE_OFFSET_MIN)) {
                info.setTimeZoneOffsetMin(safeNextText(parser));
            } else if (name.equals(DISPLAY_TIME_OFFSET)) {
                info.setDisplayTimeOffset(safeNextText(parser));
            } else if (name.equals(USE_ONLINE_STORE)) {
                info.setUseOnlineStore(parseBoolean(safeNextText(parser)));
            } else if (name.equals(USE_CLIENT_PHOTOS)) {
                info.setUseClientPhotos(parseBoolean(safeNextText(parser)));
            } else if (name.equals(STUDIO_COUNTRY_CODE)) {
                info.setStudioCountryCode(safeNextText(parser));
            } else if (name.equals(LOCATION_COUNTRY_CODE)) {
                info.setLocationCountryCode(safeNextText(parser));
            } else if (name.equals(USE_REGION_CURRENCY)) {
                // The only integer field in the row; the sample value 1 goes through parseInteger
                // before reaching the setter.
                info.setUseRegionCurrency(parseInteger(safeNextText(parser)));
            } else if (name.equals(APPT_VARIABLE_ENDTIME)) {
                info.setApptVariableEndTime(parseBoolean(safeNextText(parser)));
            } else if (name.equals(APPT_DIRECT_CONFIRM)) {
                info.setApptDirectConfirm(parseBoolean(safeNextText(parser)));
            } else if (name.equals(APPT_REQUIRE_RESOURCE)) {
                info.setApptRequireResource(parseBoolean(safeNextText(parser)));
            } else if (name.equals(APPT_ENABLESMART_BOOKING)) {
                info.setApptEnableSmartBooking(parseBoolean(safeNextText(parser)));
            } else if (name.equals(APPT_START_BY_BOOK_TIME)) {
                info.setApptStartByBookTime(parseBoolean(safeNextText(parser)));
            } else if (name.equals(SHOW_FULL_TRN_NAME)) {
                info.setShowFullTrnName(parseBoolean(safeNextText(parser)));
            } else if (name.equals(SHOW_LIABILITY)) {
                info.setShowLiability(parseBoolean(safeNextText(parser)));
            } else if (name.equals(ALLOW_SIGNUP)) {
                info.setAllowSignup(parseBoolean(safeNextText(parser)));
            } else if (name.equals(USE_STATES)) {
                info.setUseStates(parseBoolean(safeNextText(parser)));
            } else if (name.equals(USE_CLIENT_PHOTOS1)) {
                info.setUseClientPhotos1(parseBoolean(safeNextText(parser)));
            } else if (name.equals(USE_ONLINE_STORE1)) {
                info.setUseOnlineStore1(parseBoolean(safeNextText(parser)));
            } else if (name.equals(ENABLE_ONLINE_STORE)) {
                info.setEnableOnlineStore(parseBoolean(safeNextText(parser)));
            } else if (name.equals(ENABLE_FACEBOOK_LOGIN)) {
                info.setEnableFacebookLogin(parseBoolean(safeNextText(parser)));
            } else if (name.equals(SUBS_IN_RED)) {
                info.setSubsInRed(parseBoolean(safeNextText(parser)));
            } else {
                // Any child not named above is skipped together with its nested content, so the
                // next nextTag lands on the following sibling.
                skipElement(parser);
            }
        }
        // After the loop the parser must be on </Row>; a mismatched end tag throws here instead of
        // quietly returning a partial object.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return info;
    }
}
