/*
 * Turns one Program element of an XML response into a Program model. getParser returns a single
 * shared instance, and getListParser wraps that same instance in a new ListXmlDataParser on each
 * call. parse must start with the cursor on the Program start tag. It reads the ID, Name and
 * ScheduleType children in any order, passes every other child to skipElement, and finishes by
 * requiring the matching Program end tag.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Program;

import org.xmlpull.v1.XmlPullParser;

public class ProgramParser extends BaseXmlDataParser<Program>{

    private static final String TAG = ProgramParser.class.getSimpleName();
    private static final String PROGRAM = "Program";
    private static final String ID = "ID";
    private static final String NAME = "Name";
    private static final String SCHEDULE_TYPE = "ScheduleType";
    
    private static ProgramParser instance = new ProgramParser();

    public static ProgramParser getParser() {
        return instance;
    }
    
    public static ListXmlDataParser<Program> getListParser() {
        return new ListXmlDataParser<Program>(instance);
    }

    @Override
    public Program parse(XmlPullParser parser) throws Exception {
        // A null namespace lets the Program tag match in any namespace; a wrong event type or tag
        // name throws before any field is read.
        parser.require(XmlPullParser.START_TAG, null, PROGRAM);
        Program program = new Program();
        // nextTag skips whitespace and returns END_TAG at the Program closing tag, which ends the
        // loop; non-whitespace text between child tags makes nextTag throw instead.
        while(parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if(LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + tagName);            
            }
            if(tagName.equals(ID)) {
                program.setId(parseInteger(safeNextText(parser)));
            } else if(tagName.equals(NAME)) {
                program.setName(safeNextText(parser));
            } else if(tagName.equals(SCHEDULE_TYPE)) {
                program.setScheduleType(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, PROGRAM);
        return program;
    }

}
