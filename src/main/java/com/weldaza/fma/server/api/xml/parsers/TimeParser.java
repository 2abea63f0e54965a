/*
 * Wraps the text content of whatever element the parser currently sits on into a Time, converting
 * it with the base-class date helper.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Time;

import org.xmlpull.v1.XmlPullParser;

public class TimeParser extends BaseXmlDataParser<Time> {

    private static final String TAG = TimeParser.class.getSimpleName();

    private static TimeParser instance = new TimeParser();

    public static TimeParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<Time> getListParser() {
        return new ListXmlDataParser<Time>(instance);
    }

    @Override
    public Time parse(XmlPullParser parser) throws Exception {
        // There is no require check here, unlike the other parsers, so any element name is
        // accepted; the name is read only for the debug log.
        String tagName = parser.getName();

        if(LogConstants.DEBUG_PARSER) Log.d(TAG, "Start tag=" + tagName);

        Time time = new Time();
        time.setDateTime(parseDate(safeNextText(parser)));
        return time;
    }
}
