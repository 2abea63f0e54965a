/*
 * Builds a Location object from a single <Location> element by matching each child's name and
 * passing its text to a setter. getParser returns the shared instance, and getListParser wraps it
 * so that a ListXmlDataParser calls parse once for each <Location> child of a list element. parse
 * starts on the <Location> start tag and finishes on its end tag, leaving the parser ready for the
 * next sibling.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Location;

import org.xmlpull.v1.XmlPullParser;

/**
 * <Location> <ID>3</ID> <SiteID>-99</SiteID> <BusinessDescription>Y</BusinessDescription> <FacilitySquareFeet>10000</FacilitySquareFeet> <TreatmentRooms>20</TreatmentRooms>
 * <HasClasses>true</HasClasses> <Name></Name> <Address></Address> <Address2></Address2> <Phone></Phone> <City></City>
 * <StateProvCode></StateProvCode> <PostalCode></PostalCode> <Latitude>0</Latitude> <Longitude>0</Longitude> <Description>test</Description> </Location>
 */
public class LocationParser extends BaseXmlDataParser<Location> {
    private final static String TAG = LocationParser.class.getSimpleName();

    /**
     * The element name that both require checks expect, supplied through startTag.
     */
    private static final String LOCATION = "Location";
    private static final String ID = "ID";
    private static final String SITE_ID = "SiteID";
    private static final String BUSINESS_DESCRIPTION = "BusinessDescription";
    private static final String FACILITY_SQUARE_FEET = "FacilitySquareFeet";
    private static final String TREATMENT_ROOMS = "TreatmentRooms";
    private static final String HAS_CLASSES = "HasClasses";
    private static final String NAME = "Name";
    private static final String ADDRESS = "Address";
    private static final String ADDRESS2 = "Address2";
    private static final String PHONE = "Phone";
    private static final String CITY = "City";
    private static final String STATE_PROV_CODE = "StateProvCode";
    private static final String POSTAL_CODE = "PostalCode";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String DESCRIPTION = "Description";

    /**
     * Protected, so a subclass can expect a different wrapper element while reusing the field
     * mapping.
     */
    protected String startTag() {
        return LOCATION;
    }

    /**
     * Stateless, so one shared instance is enough for direct use and for every list wrapper.
     */
    private static LocationParser instance = new LocationParser();

    public static LocationParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<Location> getListParser() {
        return new ListXmlDataParser<Location>(instance);
    }

    @Override
    public Location parse(XmlPullParser parser) throws Exception {
        // Fails fast unless the parser is on a <Location> start tag in any namespace.
        parser.require(XmlPullParser.START_TAG, null, startTag());
        Location info = new Location();
        // nextTag yields START_TAG for each field element and END_TAG at </Location>, which ends
        // the loop.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "Start tag=" + name);

            // ID, SiteID, FacilitySquareFeet and TreatmentRooms all pass through parseInteger;
            // SiteID can be negative, as the sample -99 shows.
            if (name.equals(ID)) {
                info.setId(parseInteger(safeNextText(parser)));
            } else if (name.equals(SITE_ID)) {
                info.setSiteId(parseInteger(safeNextText(parser)));
            } else if (name.equals(BUSINESS_DESCRIPTION)) {
                // Plain text fields such as Name, Address and Phone are stored as given; the
                // sample sends several of them as empty elements.
                info.setBusinessDescription(safeNextText(parser));
            } else if (name.equals(FACILITY_SQUARE_FEET)) {
                info.setFacilitySquareFeet(parseInteger(safeNextText(parser)));
            } else if (name.equals(TREATMENT_ROOMS)) {
                info.setTreatmentRooms(parseInteger(safeNextText(parser)));
            } else if (name.equals(HAS_CLASSES)) {
                info.setHasClasses(parseBoolean(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                info.setName(safeNextText(parser));
            } else if (name.equals(ADDRESS)) {
                info.setAddress(safeNextText(parser));
            } else if (name.equals(ADDRESS2)) {
                info.setAddress2(safeNextText(parser));
            } else if (name.equals(PHONE)) {
                info.setPhone(safeNextText(parser));
            } else if (name.equals(CITY)) {
                info.setCity(safeNextText(parser));
            } else if (name.equals(STATE_PROV_CODE)) {
                info.setStateProvCode(safeNextText(parser));
            } else if (name.equals(POSTAL_CODE)) {
                info.setPostalCode(safeNextText(parser));
            } else if (name.equals(LATITUDE)) {
                // Latitude and Longitude go through parseDouble; the sample sends 0 for both when
                // no position is set.
                info.setLatitude(parseDouble(safeNextText(parser)));
            } else if (name.equals(LONGITUDE)) {
                info.setLongitude(parseDouble(safeNextText(parser)));
            } else if (name.equals(DESCRIPTION)) {
                info.setDescription(safeNextText(parser));
            } else {
                // Unknown children are skipped, including their nested elements, so that new
                // server fields do not break the loop.
                skipElement(parser);
            }
        }
        // Confirms that the loop ended on </Location>, so the caller resumes at the right point.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return info;
    }
}
