/*
 * Maps one Row element of a waitlist query result onto a WaitlistEntry, one child tag per field.
 * It exposes only a list parser, built around a single shared instance. The expected element name
 * comes from startTag, which both the opening and the closing require checks call, so a subclass
 * that overrides it changes both. Numeric, date and boolean children pass through the base class's
 * parseLong, parseInteger, parseDate and parseBoolean; the rest are stored as the text
 * safeNextText returns.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.WaitlistEntry;

import org.xmlpull.v1.XmlPullParser;

public class SQLWaitlistEntriesParser extends BaseXmlDataParser<WaitlistEntry> {

	private static final String TAG = SQLWaitlistEntriesParser.class
			.getSimpleName();
	/**
	 * Row is the element name for each record; the field constants below are compared with child
	 * tag names exactly, case included.
	 */
	private static final String ROW = "Row";
	private static final String ID = "ID";
	private static final String POSITION = "Position";
	private static final String CLASS_ID = "ClassID";
	private static final String CLIENT_ID = "ClientID";
	private static final String RSSID = "RSSID";
	private static final String FIRST_NAME = "FirstName";
	private static final String LAST_NAME = "LastName";
	private static final String CLASS_SCHEDULE_ID = "ClassScheduleID";
	private static final String CLASS_DESCRIPTION_ID = "ClassDescriptionID";
	private static final String CLASS_NAME = "ClassName";
	private static final String CLASS_DESCRIPTION = "ClassDescription";
	private static final String SESSION_TYPE_ID = "SessionTypeID";
	private static final String CLASS_DATE = "ClassDate";
	private static final String START_TIME = "StartTime";
	private static final String END_TIME = "EndTime";
	private static final String START_DATE_TIME = "StartDateTime";
	private static final String END_DATE_TIME = "EndDateTime";
	private static final String TRAINER_ID = "TrainerID";
	private static final String TR_FIRST_NAME = "TrFirstName";
	private static final String TR_LAST_NAME = "TrLastName";
	private static final String BIO = "Bio";
	private static final String ENROLLMENT_DATE_FORWARD = "EnrollmentDateForward";
	private static final String REQUEST_DATE_TIME = "RequestDateTime";
	private static final String WEB = "Web";
	private static final String LOCATION_ID = "LocationID";
	private static final String LOCATION_NAME = "LocationName";
	private static final String CONFIRMED = "Confirmed";
	
	/**
	 * There is no getParser accessor here, so this instance is reachable only through
	 * getListParser.
	 */
	private static SQLWaitlistEntriesParser instance = new SQLWaitlistEntriesParser();

	public static ListXmlDataParser<WaitlistEntry> getListParser() {
		return new ListXmlDataParser<WaitlistEntry>(instance);
	}

	/**
	 * Protected and non-final, so a subclass can read the same field layout under a different
	 * element name; parse calls it for both require checks.
	 */
	protected String startTag() {
		return ROW;
	}

	@Override
	public WaitlistEntry parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, startTag());
		WaitlistEntry e = new WaitlistEntry();
		// For <Row><ID>7</ID><Position>2</Position></Row> the loop runs twice, setting ID and then
		// Position, and nextTag then returns the Row end tag. A child that appears twice is
		// written twice, so the later value wins.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tagName = parser.getName();
			if (LogConstants.DEBUG_PARSER) {
				Log.d(TAG, "Start tag=" + tagName);
			}
			// ID is the only field here read as a long; Position, ClassID and the other numeric
			// IDs go through parseInteger.
			if (tagName.equals(ID)) {
				e.setID(parseLong(safeNextText(parser)));
			} else if (tagName.equals(POSITION)) {
				e.setPosition(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(CLASS_ID)) {
				e.setClassID(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(CLIENT_ID)) {
				// ClientID and RSSID are kept as strings rather than parsed as numbers.
				e.setClientID(safeNextText(parser));
			} else if (tagName.equals(RSSID)) {
				e.setRSSID(safeNextText(parser));
			} else if (tagName.equals(FIRST_NAME)) {
				e.setFirstName(safeNextText(parser));
			} else if (tagName.equals(LAST_NAME)) {
				e.setLastName(safeNextText(parser));
			} else if (tagName.equals(CLASS_SCHEDULE_ID)) {
				e.setClassScheduleID(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(CLASS_DESCRIPTION_ID)) {
				e.setClassDescriptionID(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(CLASS_NAME)) {
				e.setClassName(safeNextText(parser));
			} else if (tagName.equals(CLASS_DESCRIPTION)) {
				e.setClassDescription(safeNextText(parser));
			} else if (tagName.equals(SESSION_TYPE_ID)) {
				e.setSessionTypeID(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(CLASS_DATE)) {
				// ClassDate, StartTime, EndTime, StartDateTime, EndDateTime and
				// EnrollmentDateForward all go through parseDate.
				e.setClassDate(parseDate(safeNextText(parser)));
			} else if (tagName.equals(START_TIME)) {
				e.setStartTime(parseDate(safeNextText(parser)));
			} else if (tagName.equals(END_TIME)) {
				e.setEndTime(parseDate(safeNextText(parser)));
			} else if (tagName.equals(START_DATE_TIME)) {
				e.setStartDateTime(parseDate(safeNextText(parser)));
			} else if (tagName.equals(END_DATE_TIME)) {
				e.setEndDateTime(parseDate(safeNextText(parser)));
			} else if (tagName.equals(TRAINER_ID)) {
				e.setTrainerID(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(TR_FIRST_NAME)) {
				e.setTrFirstName(safeNextText(parser));
			} else if (tagName.equals(TR_LAST_NAME)) {
				e.setTrLastName(safeNextText(parser));
			} else if (tagName.equals(BIO)) {
				e.setBio(safeNextText(parser));
			} else if (tagName.equals(ENROLLMENT_DATE_FORWARD)) {
				e.setEnrollmentDateForward(parseDate(safeNextText(parser)));
			} else if (tagName.equals(REQUEST_DATE_TIME)) {
				// Unlike the other date-like fields, RequestDateTime keeps the raw text from
				// safeNextText.
				e.setRequestDateTime(safeNextText(parser));
			} else if (tagName.equals(WEB)) {
				e.setWeb(safeNextText(parser));
			} else if (tagName.equals(LOCATION_ID)) {
				e.setLocationID(parseInteger(safeNextText(parser)));
			} else if (tagName.equals(LOCATION_NAME)) {
				e.setLocationName(safeNextText(parser));
			} else if (tagName.equals(CONFIRMED)) {
				// Confirmed is the only child parsed as a boolean.
				e.setConfirmed(parseBoolean(safeNextText(parser)));
			} else {
				skipElement(parser);
			}
		}
		// Checks that the loop stopped on this element's own end tag, using the same startTag name
		// as the opening check.
		parser.require(XmlPullParser.END_TAG, null, startTag());
		return e;
	}

}
