/*
 * Builds a ClassData from a Class element. Counts, flags, times and IDs are read from text. Staff,
 * Resource, Location and ClassDescription go to shared parsers, and Visits and Clients go to list
 * parsers. It must start on the Class start tag and returns on the matching end tag, so a caller
 * can invoke it inside its own child loop. Every numeric field uses parseInteger, so an empty
 * element leaves that field null rather than zero.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassData;

import org.xmlpull.v1.XmlPullParser;

public class ClassDataParser extends BaseXmlDataParser<ClassData> {
    private static final String TAG = ClassDataParser.class.getSimpleName();

    /**
     * getParser hands out this single instance, and getListParser wraps it in a new
     * ListXmlDataParser on each call.
     */
    private static ClassDataParser instance = new ClassDataParser();

    public static ClassDataParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ClassData> getListParser() {
        return new ListXmlDataParser<ClassData>(instance);
    }

    // Tags
    private static final String CLASS = "Class";
    private static final String CLASS_SCHEDULE_ID = "ClassScheduleID";
    private static final String MAX_CAPACITY = "MaxCapacity";
    private static final String WEB_CAPACITY = "WebCapacity";
    private static final String TOTAL_BOOKED = "TotalBooked";
    private static final String TOTAL_BOOKED_WAITLIST = "TotalBookedWaitlist";
    private static final String WEB_BOOKED = "WebBooked";
    private static final String SEMESTER_ID = "SemesterID";
    private static final String IS_CANCELED = "IsCanceled";
    private static final String ACTION = "Action";
    private static final String ID = "ID";
    private static final String IS_AVAILABLE = "IsAvailable";
    private static final String IS_WAITLIST_AVAILABLE = "IsWaitlistAvailable";
    private static final String START_DATETIME = "StartDateTime";
    private static final String END_DATETIME = "EndDateTime";
    private static final String STAFF = "Staff";
    private static final String RESOURCE = "Resource";
    private static final String LOCATION = "Location";
    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String VISITS = "Visits";
    private static final String CLIENTS = "Clients";
    private static final String ACTIVE = "Active";
    private static final String IS_ENROLLED = "IsEnrolled";
    private static final String HIDE_CANCEL = "HideCancel";
    private static final String SUBSTITUTE = "Substitute";
    private static final String MESSAGES = "Messages";
    private static final String STRING = "string";

    @Override
    public ClassData parse(XmlPullParser parser) throws Exception {
        // Throws if the cursor is not on a Class start tag.
        parser.require(XmlPullParser.START_TAG, null, CLASS);
        ClassData obj = new ClassData();

        // Each iteration consumes exactly one child element, through safeNextText, a nested parser
        // or skipElement. If one of them left the cursor anywhere but that child's end tag, the
        // next nextTag would read the wrong element.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "Start tag=" + name);
            if (name.equals(CLASS_SCHEDULE_ID)) {
                // Capacity and booking counts are nullable Integers. Text that is non-numeric or
                // too large for an int throws NumberFormatException, which aborts parsing of the
                // whole class.
                obj.setClassScheduleId(parseInteger(safeNextText(parser)));
            } else if (name.equals(MAX_CAPACITY)) {
                obj.setMaxCapacity(parseInteger(safeNextText(parser)));
            } else if (name.equals(WEB_CAPACITY)) {
                obj.setWebCapacity(parseInteger(safeNextText(parser)));
            } else if (name.equals(TOTAL_BOOKED)) {
                obj.setTotalBooked(parseInteger(safeNextText(parser)));
            } else if (name.equals(TOTAL_BOOKED_WAITLIST)) {
                obj.setTotalBookedWaitlist(parseInteger(safeNextText(parser)));
            } else if (name.equals(WEB_BOOKED)) {
                obj.setWebBooked(parseInteger(safeNextText(parser)));
            } else if (name.equals(SEMESTER_ID)) {
                obj.setSemesterId(parseInteger(safeNextText(parser)));
            } else if (name.equals(IS_CANCELED)) {
                // Flags use Boolean.valueOf, so only "true" in any case gives true, and empty text
                // gives null.
                obj.setIsCanceled(parseBoolean(safeNextText(parser)));
            } else if (name.equals(ACTION)) {
                obj.setAction(safeNextText(parser));
            } else if (name.equals(ID)) {
                obj.setId(parseInteger(safeNextText(parser)));
            } else if (name.equals(IS_AVAILABLE)) {
                obj.setIsAvailable(parseBoolean(safeNextText(parser)));
            } else if (name.equals(IS_WAITLIST_AVAILABLE)) {
                obj.setIsWaitlistAvailable(parseBoolean(safeNextText(parser)));
            } else if (name.equals(START_DATETIME)) {
                // Times use the base yyyy-MM-dd'T'HH:mm:ss pattern. Text that does not match
                // leaves the time null instead of failing.
                obj.setStartDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_DATETIME)) {
                obj.setEndDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(STAFF)) {
                // Each nested parser consumes its element up to that element's end tag before
                // control returns here.
                obj.setStaff(StaffParser.getParser().parse(parser));
            } else if (name.equals(RESOURCE)) {
                obj.setResource(ResourceParser.getParser().parse(parser));
            } else if (name.equals(LOCATION)) {
                obj.setLocation(LocationParser.getParser().parse(parser));
            } else if (name.equals(CLASS_DESCRIPTION)) {
                obj.setClassDescription(ClassDescriptionParser.getParser().parse(parser));
            } else if (name.equals(VISITS)) {
                // Visits and Clients go through list parsers that wrap VisitParser and
                // ClientParser, and a new one is created for each element.
                obj.setVisits(VisitParser.getListParser().parse(parser));
            } else if (name.equals(CLIENTS)) {
                obj.setClients(ClientParser.getListParser().parse(parser));
            } else if (name.equals(ACTIVE)) {
                obj.setActive(parseBoolean(safeNextText(parser)));
            } else if (name.equals(IS_ENROLLED)) {
                obj.setIsEnrolled(parseBoolean(safeNextText(parser)));
            } else if (name.equals(HIDE_CANCEL)) {
                obj.setHideCancel(parseBoolean(safeNextText(parser)));
            } else if (name.equals(ACTION)) {
                obj.setAction(safeNextText(parser));
            } else if (name.equals(SUBSTITUTE)) {
                obj.setSubstitute(parseBoolean(safeNextText(parser)));
            } else if (name.equals(MESSAGES)) {
                // Every child of Messages must be named string, or parseStringList throws.
                obj.setMessages(parseStringList(parser, STRING));
            } else {
                // Unrecognised children are skipped together with their whole subtree.
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, CLASS);
        return obj;
    }
}
