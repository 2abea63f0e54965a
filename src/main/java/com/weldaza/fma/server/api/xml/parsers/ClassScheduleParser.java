/*
 * Builds a ClassSchedule model from one ClassSchedule XML element read through a pull parser.
 * parse checks that the parser sits on that start tag, then visits the direct children one at a
 * time with nextTag. Scalar children go through the base-class helpers as integers, booleans,
 * dates or text, nested children go to other element parsers, and unrecognised children go to
 * skipElement. One shared instance serves single elements, and getListParser wraps that same
 * instance for repeated ones.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassSchedule;

import org.xmlpull.v1.XmlPullParser;

public class ClassScheduleParser extends BaseXmlDataParser<ClassSchedule> {
    private static final String TAG = ClassScheduleParser.class.getSimpleName();

    private static final String STRING = "string";

    /**
     * Created once when the class loads. parse keeps its progress only in local variables, so
     * concurrent callers on separate XmlPullParsers do not share per-call state through the fields
     * shown here.
     */
    private static ClassScheduleParser instance = new ClassScheduleParser();

    private static final String CLASS_SCHEDULE = "ClassSchedule";
    private static final String SEMESTER_ID = "SemesterID";
    private static final String ACTION = "Action";
    private static final String ID = "ID";
    private static final String DAY_SUNDAY = "DaySunday";
    private static final String DAY_MONDAY = "DayMonday";
    private static final String DAY_TUESDAY = "DayTuesday";
    private static final String DAY_WEDNESDAY = "DayWednesday";
    private static final String DAY_THURSDAY = "DayThursday";
    private static final String DAY_FRIDAY = "DayFriday";
    private static final String DAY_SATURDAY = "DaySaturday";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String START_DATE = "StartDate";
    private static final String END_DATE = "EndDate";
    private static final String STAFF = "Staff";
    private static final String LOCATION = "Location";
    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String CLASSES = "Classes";
    private static final String CLIENTS = "Clients";
    private static final String IS_AVAILABLE = "IsAvailable";
    private static final String MESSAGES = "Messages";

    public static ClassScheduleParser getParser() {
        return instance;
    }

    /**
     * Each call builds a new ListXmlDataParser, but every wrapper delegates to the same shared
     * instance.
     */
    public static ListXmlDataParser<ClassSchedule> getListParser() {
        return new ListXmlDataParser<>(getParser());
    }

    @Override
    public ClassSchedule parse(XmlPullParser parser) throws Exception {
        // A null namespace lets the ClassSchedule tag match in any namespace. require throws if
        // the current event is not that start tag, so callers must position the parser on it
        // before calling parse.
        parser.require(XmlPullParser.START_TAG, null, CLASS_SCHEDULE);

        ClassSchedule classData = new ClassSchedule();
        // Each branch below must leave the parser on the matching end tag of the child it handled.
        // Otherwise the next nextTag call lands inside that child or throws on text content. The
        // loop stops when nextTag returns the END_TAG of ClassSchedule itself.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + name);
            }
            // The first matching name wins. For example, an input of <ID>5</ID><Foo/> sends the ID
            // text to parseInteger and sends Foo to skipElement, and then the closing
            // ClassSchedule tag ends the loop.
            if (name.equals(SEMESTER_ID)) {
                classData.setSemesterId(parseInteger(safeNextText(parser)));
            } else if (name.equals(ACTION)) {
                classData.setAction(safeNextText(parser));
            } else if (name.equals(ID)) {
                classData.setId(parseInteger(safeNextText(parser)));
            } else if (name.equals(DAY_SUNDAY)) {
                classData.setDaySunday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_MONDAY)) {
                classData.setDayMonday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_TUESDAY)) {
                classData.setDayTuesday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_WEDNESDAY)) {
                classData.setDayWednesday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_THURSDAY)) {
                classData.setDayThursday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_FRIDAY)) {
                classData.setDayFriday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_SATURDAY)) {
                classData.setDaySaturday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(START_TIME)) {
                classData.setStartTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_TIME)) {
                classData.setEndTime(parseDate(safeNextText(parser)));
            } else if (name.equals(START_DATE)) {
                classData.setStartDate(parseDate(safeNextText(parser)));
            } else if (name.equals(END_DATE)) {
                classData.setEndDate(parseDate(safeNextText(parser)));
            } else if (name.equals(STAFF)) {
                // The nested parser receives the parser while it is on the Staff start tag and
                // must return it on the Staff end tag.
                classData.setStaff(StaffParser.getParser().parse(parser));
            } else if (name.equals(LOCATION)) {
                classData.setLocation(LocationParser.getParser().parse(parser));
            } else if (name.equals(CLASS_DESCRIPTION)) {
                classData.setClassDescription(ClassDescriptionParser.getParser().parse(parser));
            } else if (name.equals(CLASSES)) {
                // The Classes and Clients containers are parsed by list wrappers around the
                // element parsers.
                classData.setClasses(ClassDataParser.getListParser().parse(parser));
            } else if (name.equals(CLIENTS)) {
                // ClientParser requires a Client start tag, so each entry that reaches it must be
                // a Client element or its require call throws.
                classData.setClients(ClientParser.getListParser().parse(parser));
            } else if (name.equals(IS_AVAILABLE)) {
                classData.setIsAvailable(parseBoolean(safeNextText(parser)));
            } else if (name.equals(MESSAGES)) {
                // The Messages entries are collected by passing the item tag name "string" to
                // parseStringList.
                classData.setMessages(parseStringList(parser, STRING));
            } else {
                // Unrecognised children are passed over instead of failing, so new server fields
                // do not break parsing.
                skipElement(parser);
            }
        }

        // This confirms that the loop ended on the ClassSchedule closing tag and not on some other
        // element's end tag.
        parser.require(XmlPullParser.END_TAG, null, CLASS_SCHEDULE);

        return classData;
    }
}
