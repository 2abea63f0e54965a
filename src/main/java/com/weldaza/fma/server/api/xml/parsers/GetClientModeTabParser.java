/*
 * Reads one Row XML element into an MBOTab model describing a tab. The tab data includes its ID,
 * name, sort order, reservation, enrollment and appointment flags, type group IDs, and a data
 * string. parse requires the tag from startTag, walks the direct children with nextTag, converts
 * the numeric and flag children, and skips any unknown children. The class exposes no single-item
 * getter, and callers reach the shared instance through getListParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.MBOTab;

import org.xmlpull.v1.XmlPullParser;

public class GetClientModeTabParser extends BaseXmlDataParser<MBOTab> {

	private static final String TAG = LiabilityInfoParser.class.getSimpleName();
	private static final String ROW = "Row";
	private static final String NAME = "Name";
	private static final String TAB_ID = "TabID";
	private static final String SORT_ORDER = "SortOrder";
	private static final String IS_RESERVATION = "IsReservation";
	private static final String IS_ENROLLMENT = "IsEnrollment";
	private static final String IS_APPOINTMENT = "IsAppointment";
	private static final String TYPE_GROUP_IDS = "TypeGroupIDs";
	private static final String TAB_DATA = "TabData";
	
	/**
	 * This single instance is shared by every list parser made by getListParser. parse holds its
	 * state only in local variables.
	 */
	private static GetClientModeTabParser instance = new GetClientModeTabParser();

	public static ListXmlDataParser<MBOTab> getListParser() {
		return new ListXmlDataParser<MBOTab>(instance);
	}
	
    /**
     * Both the opening and closing require calls use this method, so an override changes both
     * together.
     */
    protected String startTag() {
        return ROW;
    }

    @Override
    public MBOTab parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, startTag());

        MBOTab info = new MBOTab();
        // The loop stops when nextTag returns the Row end tag. Each branch must consume its child
        // through that child's end tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + name);
            }
            if (name.equals(TAB_ID)) {
                info.setTabID(parseInteger(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                info.setName(safeNextText(parser));
            } else if (name.equals(SORT_ORDER)) {
                // SortOrder goes through parseInt with 0 as a second argument. TabID uses
                // parseInteger instead.
                info.setSortOrder(parseInt(safeNextText(parser), 0));
            } else if (name.equals(IS_RESERVATION)) {
                info.setIsReservation(parseBoolean(safeNextText(parser)));
            } else if (name.equals(IS_ENROLLMENT)) {
                info.setIsEnrollment(parseBoolean(safeNextText(parser)));
            } else if (name.equals(IS_APPOINTMENT)) {
                info.setIsAppointment(parseBoolean(safeNextText(parser)));
            } else if (name.equals(TYPE_GROUP_IDS)) {
                // The TypeGroupIDs text is stored through setProgramIDs exactly as it arrives,
                // without being split into separate IDs.
                info.setProgramIDs(safeNextText(parser));
            } else if (name.equals(TAB_DATA)) {
                info.setData(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }

        // This checks that the loop ended on the Row closing tag.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return info;
    }
}
