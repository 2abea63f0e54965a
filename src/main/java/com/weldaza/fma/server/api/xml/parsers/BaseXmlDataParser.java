/*
 * Shared helpers for the element parsers. Converters turn element text into typed values and treat
 * null or empty text as absent. Cursor helpers read a text-only element or skip a whole subtree.
 * Subclasses implement parse, and every cursor helper leaves the parser on an end tag so the
 * caller's nextTag loop can go on.
 */
package com.weldaza.fma.server.api.xml.parsers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseXmlDataParser<T> implements XmlDataParser<T> {
	private static final String TAG = BaseXmlDataParser.class.getSimpleName();
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public BaseXmlDataParser() {

	}

	protected boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Empty text yields null, while non-numeric text throws NumberFormatException from
	 * Integer.valueOf.
	 */
	protected Integer parseInteger(String text) {
		if (!isEmpty(text)) {
			return Integer.valueOf(text);
		}
		return null;
	}

	protected int parseInt(String text, int defaultvalue) {
		if (!isEmpty(text)) {
			return Integer.parseInt(text);
		}
		return defaultvalue;
	}

	protected Long parseLong(String text) {
		if (!isEmpty(text)) {
			return Long.valueOf(text);
		}
		return null;
	}

	protected long parsePrimitiveLong(String text, long defaultValue) {
		if (!isEmpty(text)) {
			return Long.parseLong(text);
		}
		return defaultValue;
	}

	protected Double parseDouble(String text) {
		if (!isEmpty(text)) {
			return Double.valueOf(text);
		}
		return null;
	}

	/**
	 * Boolean.valueOf returns true only for "true" in any letter case, so other text such as "1"
	 * gives false, and empty text gives null.
	 */
	protected Boolean parseBoolean(String text) {
		if (!isEmpty(text)) {
			return Boolean.valueOf(text);
		}
		return null;
	}

	protected Date parseDate(String text) throws ParseException {
		if (!isEmpty(text)) {
			try {
				// A new SimpleDateFormat is built on each call, so no format object is shared
				// between calls. The pattern has no zone field, so the default time zone applies,
				// and text that fails to parse yields null.
				return getDateFormat().parse(text);
			} catch (ParseException e) {
				// Just return null.
				return null;
			}
		}
		return null;
	}
	
	protected Date parseDate(String text, String formatPattern) throws ParseException {
		if (!isEmpty(text)) {
			try {
				DateFormat mFormat = new SimpleDateFormat(formatPattern);
				return mFormat.parse(text);
			} catch (ParseException e) {
				// Just return null.
				return null;
			}
		}
		return null;
	}

	protected DateFormat getDateFormat() {
		return new SimpleDateFormat(DATE_TIME_FORMAT);
	}

	protected static void skipElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, null);
		// depth counts open elements, starting at 1 for the current start tag. For example,
		// <A><B/></A> goes 1, 2, 1, 0, and the method stops on A's end tag.
		int depth = 1;
		while (depth > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				depth--;
			} else if (eventType == XmlPullParser.START_TAG) {
				depth++;
			}
		}
	}

	protected static String safeNextText(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// The extra nextTag runs only when nextText did not already leave the cursor on the
		// element's end tag.
		String text = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return text;
	}

	/**
	 * Reads the text of consecutive child elements that all have the given
	 * tag name.
	 */
	public static ArrayList<String> parseStringList(XmlPullParser parser,
			String tagName) throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		// Starts on the list's start tag. Every child must carry tagName or require throws, and
		// the loop ends on the list's own end tag. An empty list element yields an empty list, not
		// null.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			parser.require(XmlPullParser.START_TAG, null, tagName);
			list.add(safeNextText(parser));
		}
		return list;
	}

	@Override
	public abstract T parse(XmlPullParser parser) throws Exception;

}
