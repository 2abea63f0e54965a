/*
 * Reads one Row XML element into a ClientAlert, keeping only its ID, converted with parseInteger,
 * and its Name as text. Every other child of the Row goes to skipElement. The shared instance is
 * reached through getListParser, which wraps it for a sequence of Row elements.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClientAlert;

import org.xmlpull.v1.XmlPullParser;

public class GetStudioBillingInfoRequiredParser extends BaseXmlDataParser<ClientAlert> {

	private static final String TAG = GetStudioBillingInfoRequiredParser.class.getSimpleName();
	private static final String ROW = "Row";
	private static final String ID = "ID";
	private static final String NAME = "Name";

	private static GetStudioBillingInfoRequiredParser instance = new GetStudioBillingInfoRequiredParser();

	public static ListXmlDataParser<ClientAlert> getListParser() {
		return new ListXmlDataParser<ClientAlert>(instance);
	}

    /**
     * The expected root tag comes from this method, which both require calls use.
     */
    protected String startTag() {
        return ROW;
    }

    @Override
    public ClientAlert parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, startTag());

        ClientAlert info = new ClientAlert();
        // The loop ends when nextTag reaches the Row end tag. Each branch leaves the parser on its
        // child's end tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + name);
            }
            if (name.equals(ID)) {
                info.setId(parseInteger(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                info.setName(safeNextText(parser));
            } else {
                // Any column other than ID and Name is skipped.
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, startTag());

        return info;
    }
}
