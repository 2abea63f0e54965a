/*
 * Builds a ShoppingCart from one ShoppingCart XML element by walking its direct children with a
 * pull parser and sending each known child tag to a setter. Text and number fields go through the
 * base-class helpers, and the CartItems child is handed to the list form of CartItemParser.
 * Unrecognised children are passed to skipElement. One shared instance serves every call, and
 * callers must position the parser on the opening ShoppingCart tag first.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ShoppingCart;

import org.xmlpull.v1.XmlPullParser;

public class ShoppingCartParser extends BaseXmlDataParser<ShoppingCart> {

    private static final String TAG = ShoppingCartParser.class.getSimpleName();

    private static final String SHOPPING_CART = "ShoppingCart";

    private static final String SHOPPING_CART_ID = "ID";
    private static final String CART_ITEMS = "CartItems";
    private static final String SUB_TOTAL = "SubTotal";
    private static final String DISCOUNT_TOTAL = "DiscountTotal";
    private static final String TAX_TOTAL = "TaxTotal";
    private static final String GRAND_TOTAL = "GrandTotal";
    private static final String ACTION = "Action";


    /**
     * Created once when the class loads; getParser returns this same object each time, while
     * getListParser wraps it in a new ListXmlDataParser on every call.
     */
    private static ShoppingCartParser instance = new ShoppingCartParser();

    public static ShoppingCartParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ShoppingCart> getListParser() {
        return new ListXmlDataParser<ShoppingCart>(instance);
    }

    @Override
    public ShoppingCart parse(XmlPullParser parser) throws Exception {
        // Throws an XmlPullParserException unless the current event is the start of a ShoppingCart
        // element; the namespace is not checked because null is passed.
        parser.require(XmlPullParser.START_TAG, null, SHOPPING_CART);
        ShoppingCart shoppingCart = new ShoppingCart();

        // nextTag skips whitespace and yields either a child's start tag or, once the children run
        // out, the cart's own end tag, which ends the loop. Each branch must therefore consume its
        // whole child so that the next call lands on a sibling or on the closing tag.
        while(parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();

            if(LogConstants.DEBUG_PARSER) Log.d(TAG, "Start tag=" + tagName);

            // Tag names are compared case-sensitively, and a repeated child tag calls its setter
            // again.
            if(tagName.equals(SHOPPING_CART_ID)) {
                shoppingCart.setShoppingCartID(safeNextText(parser));
            } else if (tagName.equals(CART_ITEMS)) {
                shoppingCart.setCartItems(CartItemParser.getListParser().parse(parser));
            } else if(tagName.equals(SUB_TOTAL)) {
                shoppingCart.setSubTotal(parseDouble(safeNextText(parser)));
            } else if(tagName.equals(DISCOUNT_TOTAL)) {
                shoppingCart.setDiscountTotal(parseDouble(safeNextText(parser)));
            } else if(tagName.equals(TAX_TOTAL)) {
                shoppingCart.setTaxTotal(parseDouble(safeNextText(parser)));
            } else if(tagName.equals(GRAND_TOTAL)) {
                shoppingCart.setGrandTotal(parseDouble(safeNextText(parser)));
            } else if(tagName.equals(ACTION)) {
                shoppingCart.setAction(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }

        // Confirms the loop stopped on the cart's own closing tag and not on some other end tag.
        parser.require(XmlPullParser.END_TAG, null, SHOPPING_CART);
        return shoppingCart;
    }
}
