/*
 * Builds a Visit from one Visit XML element by dispatching each direct child on its tag name.
 * Scalar children are converted with the base-class helpers into a long, integers, booleans or
 * dates. Client, Staff and Location are nested elements parsed in place by their own shared
 * parsers, which must leave the parser on that child's end tag. Unrecognised children go to
 * skipElement, and the loop ends on the Visit closing tag.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Visit;

import org.xmlpull.v1.XmlPullParser;

public class VisitParser extends BaseXmlDataParser<Visit> {

    private static final String TAG = VisitParser.class.getSimpleName();

    private static final String VISIT = "Visit";

    private static final String ID = "ID";
    private static final String CLASS_ID = "ClassID";
    private static final String APPOINTMENT_ID = "AppointmentID";
    private static final String CLIENT = "Client";
    private static final String WEB_SIGNUP = "WebSignup";
    private static final String SIGNED_IN = "SignedIn";
    private static final String MAKE_UP = "MakeUp";
    private static final String LATE_CANCELLED = "LateCancelled";
    private static final String NAME = "Name";
    /**
     * The XML names are StartDateTime and EndDateTime, which differ from these constant names.
     */
    private static final String START_TIME = "StartDateTime";
    private static final String END_TIME = "EndDateTime";
    /**
     * This matches StaffParser's own root name, so the opening require check in StaffParser.parse
     * passes when it is called below.
     */
    private static final String STAFF = "Staff";
    private static final String LOCATION = "Location";

    private static VisitParser instance = new VisitParser();

    public static VisitParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<Visit> getListParser() {
        return new ListXmlDataParser<Visit>(instance);
    }

    @Override
    public Visit parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, VISIT);
        Visit visit = new Visit();

        // Children may arrive in any order; only the first END_TAG returned by nextTag, expected
        // to be the Visit close, stops the loop.
        while(parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();

            if(LogConstants.DEBUG_PARSER) Log.d(TAG, "Start tag=" + tagName);

            if(tagName.equals(ID)) {
                visit.setId(parseLong(safeNextText(parser)));
            } else if(tagName.equals(CLASS_ID)) {
                // ClassID and AppointmentID are parsed as integers, while the visit's own ID uses
                // a long.
                visit.setClassID(parseInteger(safeNextText(parser)));
            } else if(tagName.equals(APPOINTMENT_ID)) {
                visit.setAppointmentID(parseInteger(safeNextText(parser)));
            } else if(tagName.equals(CLIENT)) {
                // The nested parser receives the parser on the Client start tag and must return on
                // its end tag, so that the next nextTag continues with the Visit's following
                // child.
                visit.setClient(ClientParser.getParser().parse(parser));
            } else if(tagName.equals(WEB_SIGNUP)) {
                visit.setWebSignup(parseBoolean(safeNextText(parser)));
            } else if(tagName.equals(SIGNED_IN)) {
                visit.setSignedIn(parseBoolean(safeNextText(parser)));
            } else if(tagName.equals(MAKE_UP)) {
                visit.setMakeUp(parseBoolean(safeNextText(parser)));
            } else if(tagName.equals(LATE_CANCELLED)) {
                visit.setLateCancelled(parseBoolean(safeNextText(parser)));
            } else if(tagName.equals(NAME)) {
                visit.setName(safeNextText(parser));
            } else if(tagName.equals(START_TIME)) {
                visit.setStartDateTime(parseDate(safeNextText(parser)));
            } else if(tagName.equals(END_TIME)) {
                visit.setEndDateTime(parseDate(safeNextText(parser)));
            } else if(tagName.equals(STAFF)) {
                visit.setStaff(StaffParser.getParser().parse(parser));
            } else if(tagName.equals(LOCATION)) {
                visit.setLocation(LocationParser.getParser().parse(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, VISIT);
        return visit;
    }
}
