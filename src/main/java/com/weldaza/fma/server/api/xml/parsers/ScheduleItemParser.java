/*
 * Builds a ScheduleItem from one ScheduleItem element. The nested Staff, SessionType and Location
 * children are delegated to their own parsers, while the ID and the three date-time children are
 * read directly. Each delegate receives the cursor positioned on its child's start tag and
 * advances the same XmlPullParser. The loop ends when nextTag returns an end tag, and parse
 * returns with the cursor on that tag.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ScheduleItem;

import org.xmlpull.v1.XmlPullParser;

public class ScheduleItemParser extends BaseXmlDataParser<ScheduleItem>{

    private static final String TAG = ScheduleItemParser.class.getSimpleName();
    private static final String SCHEDULE_ITEM = "ScheduleItem";
    private static final String ID = "ID";
    private static final String STAFF = "Staff";
    private static final String SESSION_TYPE = "SessionType";
    private static final String START_DATETIME = "StartDateTime";
    private static final String END_DATETIME = "EndDateTime";
    private static final String BOOKABLE_END_DATETIME = "BookableEndDateTime";
    private static final String LOCATION = "Location";
    
    private static ScheduleItemParser instance = new ScheduleItemParser();
    
    public static ScheduleItemParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ScheduleItem> getListParser() {
        return new ListXmlDataParser<ScheduleItem>(instance);
    }

    @Override
    public ScheduleItem parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, SCHEDULE_ITEM);
        ScheduleItem scheduleItem = new ScheduleItem();
        while(parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if(LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + tagName);            
            }
            if(tagName.equals(ID)) {
                scheduleItem.setId(parseInteger(safeNextText(parser)));
            } else if(tagName.equals(STAFF)) {
                // StaffParser and SessionTypeParser read from this same XmlPullParser, so their
                // reads move this loop's position forward. SessionTypeParser requires its own
                // SessionType start and end tags around its fields.
                scheduleItem.setStaff(StaffParser.getParser().parse(parser));
            } else if(tagName.equals(SESSION_TYPE)) {
                scheduleItem.setSessionType(SessionTypeParser.getParser().parse(parser));
            } else if(tagName.equals(START_DATETIME)) {
                scheduleItem.setStartDateTime(parseDate(safeNextText(parser)));
            } else if(tagName.equals(END_DATETIME)) {
                scheduleItem.setEndDateTime(parseDate(safeNextText(parser)));
            } else if(tagName.equals(BOOKABLE_END_DATETIME)) {
                // BookableEndDateTime is a separate field from EndDateTime, though both go through
                // parseDate.
                scheduleItem.setBookableEndDateTime(parseDate(safeNextText(parser)));
            } else if(tagName.equals(LOCATION)) {
                scheduleItem.setLocation(LocationParser.getParser().parse(parser));
            } else {
                skipElement(parser);
            }
        }
        // Returns with the cursor on the end tag that stopped the loop.
        return scheduleItem;
    }
    

}
