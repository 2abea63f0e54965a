/*
 * Builds a ClassDescription from a ClassDescription element. ID, text fields and the last-updated
 * time are read directly, Program and SessionType go to their shared parsers, and other children
 * are skipped. It expects the cursor on the ClassDescription start tag and leaves it on the
 * matching end tag, which lets ClassDataParser call it in the middle of its loop.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassDescription;

import org.xmlpull.v1.XmlPullParser;

public class ClassDescriptionParser extends BaseXmlDataParser<ClassDescription> {
	private static final String TAG = ClassDescriptionParser.class
			.getSimpleName();

	private static ClassDescriptionParser instance = new ClassDescriptionParser();

	public static ClassDescriptionParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<ClassDescription> getListParser() {
		return new ListXmlDataParser<ClassDescription>(instance);
	}

	// < tags
	private static final String CLASS_DESCRIPTION = "ClassDescription";
	private static final String ID = "ID";
	private static final String NAME = "Name";
	private static final String DESCRIPTION = "Description";
	private static final String PREREQ = "Prereq";
	private static final String NOTES = "Notes";
	private static final String LASTUPDATED = "LastUpdated";
	private static final String PROGRAM = "Program";
	private static final String SESSION_TYPE = "SessionType";

	@Override
	public ClassDescription parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, CLASS_DESCRIPTION);
		ClassDescription obj = new ClassDescription();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (LogConstants.DEBUG_PARSER)
				Log.d(TAG, "Start tag=" + name);
			if (name.equals(ID)) {
				// An empty ID becomes null, and non-numeric text throws NumberFormatException.
				obj.setId(parseInteger(safeNextText(parser)));
			} else if (name.equals(NAME)) {
				// Text fields keep whatever nextText returns, so an empty element gives an empty
				// string, not null.
				obj.setName(safeNextText(parser));
			} else if (name.equals(DESCRIPTION)) {
				obj.setDescription(safeNextText(parser));
			} else if (name.equals(PREREQ)) {
				obj.setPrereq(safeNextText(parser));
			} else if (name.equals(NOTES)) {
				obj.setNotes(safeNextText(parser));
			} else if (name.equals(LASTUPDATED)) {
				// A timestamp that fails to parse gives null instead of an exception.
				obj.setLastUpdated(parseDate(safeNextText(parser)));
			} else if (name.equals(PROGRAM)) {
				obj.setProgram(ProgramParser.getParser().parse(parser));
			} else if (name.equals(SESSION_TYPE)) {
				obj.setSessionType(SessionTypeParser.getParser().parse(parser));
			} else {
				skipElement(parser);
			}
		}
		// Confirms that the child loop stopped on this element's own end tag.
		parser.require(XmlPullParser.END_TAG, null, CLASS_DESCRIPTION);
		return obj;
	}
}
