/*
 * Reads one SessionType element into a SessionType model. It is shared through getParser so that
 * ScheduleItemParser can parse a nested SessionType child with the same instance and the same
 * XmlPullParser. The element name comes from startTag, which both require checks call. ID,
 * ProgramID and DefaultTimeLength are parsed as integers, and the other recognised children are
 * stored as text.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.SessionType;

import org.xmlpull.v1.XmlPullParser;

public class SessionTypeParser extends BaseXmlDataParser<SessionType> {

	private static final String TAG = SessionTypeParser.class.getSimpleName();
	private static final String SESSION_TYPE = "SessionType";
	private static final String ID = "ID";
	private static final String NAME = "Name";
	private static final String PROGRAM_ID = "ProgramID";
	private static final String PROGRAM_NAME = "ProgramName";
	private static final String VT_DESCRIPTION = "VTDescription";
	private static final String DEFAULT_TIME_LENGTH = "DefaultTimeLength";
	private static final String DESCRIPTION = "Description";

	private static SessionTypeParser instance = new SessionTypeParser();

	public static SessionTypeParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<SessionType> getListParser() {
		return new ListXmlDataParser<SessionType>(instance);
	}

	/**
	 * Protected and non-final, so a subclass can accept a different element name; parse reads it
	 * for both the opening and the closing check.
	 */
	protected String startTag() {
		return SESSION_TYPE;
	}

	@Override
	public SessionType parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, startTag());
		SessionType sessionType = new SessionType();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tagName = parser.getName();
			if (LogConstants.DEBUG_PARSER) {
				Log.d(TAG, "Start tag=" + tagName);
			}
			if (tagName.equals(ID)) {
				sessionType.setId(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(NAME)) {
				sessionType.setName(safeNextText(parser));
			} else if (tagName.equals(PROGRAM_ID)) {
				sessionType.setProgramID(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(PROGRAM_NAME)) {
				sessionType.setProgramName(safeNextText(parser));
			} else if (tagName.equals(VT_DESCRIPTION)) {
				sessionType.setDescription(safeNextText(parser));
			} else if (tagName.equals(DESCRIPTION)) {
				sessionType.setDescription(safeNextText(parser));
			} else if (tagName.equals(DEFAULT_TIME_LENGTH)) {
				// DefaultTimeLength is stored as the integer parseInteger returns, with no
				// conversion here.
				sessionType.setDefaultTimeLength(parseInteger(safeNextText(parser)));
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, startTag());
		return sessionType;
	}

}
