/*
 * Turns one <Item> element from the XML API into a Service object. getParser returns a single
 * shared instance, and getListParser wraps that same instance in a ListXmlDataParser, which calls
 * parse once for each child start tag of an enclosing list element. parse must start with the pull
 * parser on the <Item> start tag and ends with it on the matching end tag, so the list loop can
 * step straight on to the next sibling.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

/**
 * <Item>
 * <ID>12</ID>
 * <Price>10.00</Price>
 * <Name>Marina Salad</Name>
 * <Count>1</Count>
 * </Item>
 * 
 */
public class ItemParser extends BaseXmlDataParser<Service> {
    private final static String TAG = ItemParser.class.getSimpleName();

    private static final String SERVICE = "Item";
    private static final String SERVICE_ID = "ID";
    private static final String PRICE = "Price";
    private static final String ONLINE_PRICE = "OnlinePrice";
    private static final String TAX_RATE = "TaxRate";
    private static final String NAME = "Name";
    private static final String COUNT = "Count";
    private static final String PRODUCT_ID = "ProductID";

    /**
     * The parser keeps no per-call state, so this one instance is shared by every caller and by
     * each list parser built from it.
     */
    private static ItemParser instance = new ItemParser();

    public static ItemParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<Service> getListParser() {
        return new ListXmlDataParser<Service>(instance);
    }

    @Override
    public Service parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, SERVICE);
        Service service = new Service();

        // nextTag skips whitespace and returns START_TAG for each child such as <Price>, or
        // END_TAG once </Item> is reached; anything else between the tags makes it throw.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "Start tag=" + name);

            // Each matched child is read fully by its branch, so the parser is left on that
            // child's end tag before the next nextTag.
            if ((name.equals(SERVICE_ID))) {
                service.setServiceID(safeNextText(parser));
            } else if ((name.equals(PRICE))) {
                service.setPrice(parseDouble(safeNextText(parser)));
            } else if ((name.equals(ONLINE_PRICE))) {
                service.setOnlinePrice(parseDouble(safeNextText(parser)));
            } else if ((name.equals(TAX_RATE))) {
                service.setTaxRate(parseDouble(safeNextText(parser)));
            } else if ((name.equals(PRODUCT_ID))) {
                service.setProductID(parseLong(safeNextText(parser)));
            } else if ((name.equals(NAME))) {
                service.setName(safeNextText(parser));
            } else if ((name.equals(COUNT))) {
                service.setCount(parseInteger(safeNextText(parser)));
            } else {
                // Children not listed above are skipped, along with anything nested in them, so an
                // extra field from the server does not stop the parse.
                skipElement(parser);
            }
        }
        // Confirms the loop stopped on </Item> rather than on some other end tag; with a null
        // namespace any namespace matches.
        parser.require(XmlPullParser.END_TAG, null, SERVICE);

        return service;
    }
}
