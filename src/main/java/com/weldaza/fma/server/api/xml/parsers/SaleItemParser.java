/*
 * Builds a SaleItem from one SaleItem element, reading the money fields as doubles, Returned as a
 * boolean and Quantity as an integer. A nested Sale child is handed to SaleParser's shared
 * instance with the cursor still on its start tag. That parser makes its own Sale start and end
 * checks, and the loop here resumes after it returns. getParser returns the one shared instance,
 * and getListParser wraps it in a new list parser each time.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.SaleItem;

import org.xmlpull.v1.XmlPullParser;

public class SaleItemParser extends BaseXmlDataParser<SaleItem>{

    private static final String TAG = SaleItemParser.class.getSimpleName();
    private static final String SALE = "Sale";
    private static final String DESCRIPTION = "Description";
    private static final String PRICE = "Price";
    private static final String AMOUNT_PAID = "AmountPaid";
    private static final String DISCOUNT = "Discount";
    private static final String TAX = "Tax";
    private static final String RETURNED = "Returned";
    private static final String QUANTITY = "Quantity";
    
    private static SaleItemParser instance = new SaleItemParser();
    
    public static SaleItemParser getParser() {
        return instance;
    }

    /**
     * This is the element name required at the start and end of parse; SALE above names a child
     * element, not this one.
     */
    private static final String SALE_ITEM = "SaleItem";
    
    public static ListXmlDataParser<SaleItem> getListParser() {
        return new ListXmlDataParser<SaleItem>(instance);
    }

    @Override
    public SaleItem parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, SALE_ITEM);
        SaleItem saleItem = new SaleItem();
        while(parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if(LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + tagName);            
            }
            if(tagName.equals(SALE)) {
                // nextTag has just left the cursor on the Sale start tag, which SaleParser.parse
                // requires. It then requires the Sale end tag before returning, so the next
                // nextTag here moves on to the following sibling.
                saleItem.setSale(SaleParser.getParser().parse(parser));
            } else if(tagName.equals(DESCRIPTION)) {
                saleItem.setDescription(safeNextText(parser));
            } else if(tagName.equals(PRICE)) {
                saleItem.setPrice(parseDouble(safeNextText(parser)));
            } else if(tagName.equals(AMOUNT_PAID)) {
                saleItem.setAmountPaid(parseDouble(safeNextText(parser)));
            } else if(tagName.equals(DISCOUNT)) {
                saleItem.setDiscount(parseDouble(safeNextText(parser)));
            } else if(tagName.equals(TAX)) {
                saleItem.setTax(parseDouble(safeNextText(parser)));
            } else if(tagName.equals(RETURNED)) {
                saleItem.setReturned(parseBoolean(safeNextText(parser)));
            } else if(tagName.equals(QUANTITY)) {
                saleItem.setQuantity(parseInteger(safeNextText(parser)));
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, SALE_ITEM);
        return saleItem;
    }
}
