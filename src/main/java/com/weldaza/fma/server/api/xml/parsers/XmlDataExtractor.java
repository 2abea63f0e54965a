/*
 * Opens a pull parser on a reader and scans forward to the first start tag with the requested
 * name. It hands that element to the supplied parser and returns its result, or null when no such
 * tag appears before the document ends.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;
import android.util.Xml;

import com.weldaza.fma.constants.LogConstants;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

public class XmlDataExtractor {

    private static final String TAG = XmlDataExtractor.class.getSimpleName();
    private static final String SPACES = "                                                                                      ";

    public static <T> T extract(Reader inputReader, String fromTag, XmlDataParser<T> xmlParser) throws Exception {
        T returnData = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputReader);

        int eventType = parser.getEventType();
        boolean done = false;
        // Only the first matching element is parsed; setting done stops the loop without calling
        // next again, because parse has already moved the parser.
        while ((!done) && (eventType != XmlPullParser.END_DOCUMENT)){

            if(LogConstants.DEBUG_PARSER) Log.d(TAG, "eventType= " + eventType + spaces(parser.getDepth()) + parser.getName());

            if(eventType == XmlPullParser.START_TAG && parser.getName().equals(fromTag)) {
                returnData = xmlParser.parse(parser);
                done = true;
            } else {
                eventType = parser.next();
            }
        }

        // Detaches the reader from the parser; the reader itself is not closed here.
        parser.setInput(null);

        return returnData;
    }

    /**
     * Indents debug log lines by element depth, capped at the length of SPACES; a depth of 3 gives
     * three spaces.
     */
    private static String spaces(int count) {
        return SPACES.substring(0, Math.min(count, SPACES.length()));
    }

}
