/*
 * Builds a CartItem from a CartItem element. The nested Item goes to an ItemParser; discount,
 * action, ID and quantity are read from text; the appointment, enrollment, class and course ID
 * lists are skipped. getParser returns a shared instance, and getListParser wraps it for lists.
 * The cursor must start on the CartItem start tag and ends on its end tag.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.CartItem;

import org.xmlpull.v1.XmlPullParser;

public class CartItemParser extends BaseXmlDataParser<CartItem> {
	private static final String TAG = CartItemParser.class.getSimpleName();

	private static CartItemParser instance = new CartItemParser();

	public static CartItemParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<CartItem> getListParser() {
		return new ListXmlDataParser<CartItem>(instance);
	}

	// < tags
	private static final String CART_ITEM = "CartItem";
	private static final String ITEM = "Item";
	private static final String DISCOUNT_AMOUNT = "DiscountAmount";
	private static final String APPOINTMENTS = "Appointments"; //TODO implement
	private static final String ENROLLMENT_IDS = "EnrollmentIDs"; //TODO implement
	private static final String CLASS_IDS = "ClassIDs"; //TODO implement
	private static final String COURSE_IDS = "CourseIDs"; //TODO implement
	private static final String ACTION = "Action";
	private static final String ITEM_ID = "ID";
	private static final String QUANTITY = "Quantity";

	public CartItemParser() {

	}

	@Override
	public CartItem parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, CART_ITEM);
		CartItem obj = new CartItem();
		while (parser.nextTag() == XmlPullParser.START_TAG) {

			String name = parser.getName();
			if (LogConstants.DEBUG_PARSER)
				Log.d(TAG, "Start tag=" + name);
			if (name.equals(ITEM)) {		
				// Item is parsed by a new ItemParser on each call, not a shared instance like the
				// other nested elements.
				obj.setItem(new ItemParser().parse(parser));
			} else if (name.equals(DISCOUNT_AMOUNT)) {
				// An empty discount yields null rather than 0.
				obj.setDiscountAmount(parseDouble(safeNextText(parser)));
			} else if (name.equals(APPOINTMENTS) || name.equals(ENROLLMENT_IDS)
					|| name.equals(CLASS_IDS) || name.equals(COURSE_IDS)) {
				// Not parsed yet; skipped.
				skipElement(parser);
			} else if (name.equals(ACTION)) {
				obj.setAction(safeNextText(parser));
			} else if (name.equals(ITEM_ID)) {
				// The ID child sets the cart item's own ID, not the nested item's.
				obj.setCartItemID(parseLong(safeNextText(parser)));
			} else if (name.equals(QUANTITY)) {
				// Quantity stays null when empty, and non-integer text throws
				// NumberFormatException.
				obj.setQuantity(parseInteger(safeNextText(parser)));
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, CART_ITEM);
		return obj;
	}
}
