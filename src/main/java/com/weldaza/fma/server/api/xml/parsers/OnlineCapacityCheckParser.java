/*
 * Reads one <Row> holding a class instance ID and an online-space flag into an
 * OnlineCapacityCheck. getListParser wraps the shared instance so that each <Row> in a result list
 * is parsed in turn. parse starts on <Row> and ends on </Row>.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.OnlineCapacityCheck;

import org.xmlpull.v1.XmlPullParser;

public class OnlineCapacityCheckParser extends BaseXmlDataParser<OnlineCapacityCheck> {
    private final static String TAG = OnlineCapacityCheckParser.class.getSimpleName();
    private static final String ROW = "Row";
    private static final String ClassInstanceID = "ClassInstanceID";
    private static final String OnlineSpaceAvail = "OnlineSpaceAvail";

    private static OnlineCapacityCheckParser instance = new OnlineCapacityCheckParser();

    public static ListXmlDataParser<OnlineCapacityCheck> getListParser() {
        return new ListXmlDataParser<OnlineCapacityCheck>(instance);
    }

    protected String startTag() {
        return ROW;
    }

    @Override
    public OnlineCapacityCheck parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, startTag());
        OnlineCapacityCheck info = new OnlineCapacityCheck();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "Start tag=" + name);

            // The instance ID goes through parseInteger; a second ClassInstanceID element would
            // call the setter again with the later value.
            if (name.equals(ClassInstanceID)) {
                info.setClassInstanceID(parseInteger(safeNextText(parser)));
            } else
                if (name.equals(OnlineSpaceAvail)) {
                    // The availability flag goes through parseBoolean; if it is absent, the object
                    // keeps its constructor's value.
                    info.setOnlineSpaceAvail(parseBoolean(safeNextText(parser)));
                } else {
                    skipElement(parser);
                }
        }
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return info;
    }
}
