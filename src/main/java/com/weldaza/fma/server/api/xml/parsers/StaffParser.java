/*
 * Turns one Staff XML element into a Staff model by reading its direct children in any order. ID
 * is converted to a long and isMale to a boolean through base-class helpers, and the other fields
 * are stored as text. Unknown children go to skipElement. The class follows the same pattern of
 * one shared instance plus a list wrapper as the other parsers here.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Staff;

import org.xmlpull.v1.XmlPullParser;

public class StaffParser extends BaseXmlDataParser<Staff> {

    private static final String TAG = StaffParser.class.getSimpleName();

    private static final String STAFF = "Staff";

    private static final String NAME = "Name";
    private static final String ID = "ID";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String BIO = "Bio";
    /**
     * Unlike its siblings this name starts in lower case; matching is exact, so "IsMale" would
     * fall through to skipElement.
     */
    private static final String IS_MALE = "isMale";
    private static final String IMAGE_URL = "ImageURL";

    private static StaffParser instance = new StaffParser();

    public static StaffParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<Staff> getListParser() {
        return new ListXmlDataParser<Staff>(instance);
    }

    @Override
    public Staff parse(XmlPullParser parser) throws Exception {
        // Callers such as VisitParser hand the parser over while it sits on the Staff start tag;
        // this check enforces that.
        parser.require(XmlPullParser.START_TAG, null, STAFF);
        Staff staff = new Staff();

        // The loop stops at the first END_TAG returned by nextTag, which for well-formed input is
        // the Staff element's own close, checked after the loop.
        while(parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();

            if(LogConstants.DEBUG_PARSER) Log.d(TAG, "Start tag=" + tagName);

            if(tagName.equals(ID)) {
                staff.setId(parseLong(safeNextText(parser)));
            } else if(tagName.equals(NAME)) {
                staff.setName(safeNextText(parser));
            } else if(tagName.equals(FIRST_NAME)) {
                staff.setFirstName(safeNextText(parser));
            } else if(tagName.equals(LAST_NAME)) {
                staff.setLastName(safeNextText(parser));
            } else if(tagName.equals(BIO)) {
                staff.setBio(safeNextText(parser));
            } else if(tagName.equals(IS_MALE)) {
                staff.setMale(parseBoolean(safeNextText(parser)));
            } else if(tagName.equals(IMAGE_URL)) {
                staff.setImageUrl(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, STAFF);
        return staff;
    }
}
