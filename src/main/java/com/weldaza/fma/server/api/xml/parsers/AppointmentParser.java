/*
 * Builds one Appointment from an Appointment element in a pull-parser stream. Scalar children are
 * read as text, while nested Program, SessionType, Location, Staff and Client elements go to those
 * types' shared parser instances. getParser returns the shared instance, and getListParser wraps
 * it for lists. The cursor must start on the Appointment start tag and ends on the matching end
 * tag.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Appointment;

import org.xmlpull.v1.XmlPullParser;

public class AppointmentParser extends BaseXmlDataParser<Appointment> {
	private static final String TAG = AppointmentParser.class.getSimpleName();

	/**
	 * The class keeps no per-call fields, so this one instance is reused by every caller and by
	 * each list parser made from it.
	 */
	private static AppointmentParser instance = new AppointmentParser();

	public static AppointmentParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<Appointment> getListParser() {
		return new ListXmlDataParser<Appointment>(instance);
	}

	// < tags
	private static final String APPOINTMENT = "Appointment";
	private static final String ID = "ID";
	private static final String ACTION = "Action";
	private static final String STATUS = "Status";
	private static final String START_DATE_TIME = "StartDateTime";
	private static final String END_DATE_TIME = "EndDateTime";
	private static final String STAFF_REQUESTED = "StaffRequested";
	private static final String PROGRAM = "Program";
	private static final String SESSION_TYPE = "SessionType";
	private static final String LOCATION = "Location";
	private static final String STAFF = "Staff";
	private static final String CLIENT = "Client";
	private static final String FIRST_APPOINTMENT = "FirstAppointment";
	private static final String STRING = "string";
	private static final String MESSAGES = "Messages";

	public AppointmentParser() {

	}

	@Override
	public Appointment parse(XmlPullParser parser) throws Exception {
		// Throws at once if the cursor is not on an Appointment start tag, rather than returning a
		// half-filled object.
		parser.require(XmlPullParser.START_TAG, null, APPOINTMENT);
		Appointment obj = new Appointment();

		// Each pass consumes one child element, and nextTag yields END_TAG once the children run
		// out, which ends the loop.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (LogConstants.DEBUG_PARSER)
				Log.d(TAG, "Start tag=" + name);
			if (name.equals(ID)) {
				// An empty ID leaves the ID null rather than zero.
				obj.setAppointmentID(parseLong(safeNextText(parser)));
			} else if (name.equals(ACTION)) {
				obj.setAction(safeNextText(parser));
			} else if (name.equals(STATUS)) {
				obj.setStatus(safeNextText(parser));
			} else if (name.equals(START_DATE_TIME)) {
				obj.setStartDateTime(parseDate(safeNextText(parser)));
			} else if (name.equals(END_DATE_TIME)) {
				obj.setEndDateTime(parseDate(safeNextText(parser)));
			} else if (name.equals(STAFF_REQUESTED)) {
				obj.setStaffRequested(parseBoolean(safeNextText(parser)));
			} else if (name.equals(PROGRAM)) {
				obj.setProgram(ProgramParser.getParser().parse(parser));
			} else if (name.equals(SESSION_TYPE)) {
				obj.setSessionType(SessionTypeParser.getParser().parse(parser));
			} else if (name.equals(LOCATION)) {
				obj.setLocation(LocationParser.getParser().parse(parser));
			} else if (name.equals(STAFF)) {
				obj.setStaff(StaffParser.getParser().parse(parser));
			} else if (name.equals(CLIENT)) {
				obj.setClient(ClientParser.getParser().parse(parser));
			} else if (name.equals(FIRST_APPOINTMENT)) {
				obj.setFirstAppointment(parseBoolean(safeNextText(parser)));
			} else if (name.equals(MESSAGES)) {
				// Messages holds repeated string children, and parseStringList consumes them up to
				// the Messages end tag.
				obj.setMessages(parseStringList(parser, STRING));
			} else {
				// Unrecognised elements are skipped with their whole subtree, so the loop stays
				// aligned.
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, APPOINTMENT);
		return obj;
	}
}
