/*
 * Reads one Sale element into a Sale model. The ID is read as a long, the three date and time
 * children go through parseDate, and a nested Location is handed to LocationParser. SaleItemParser
 * also calls parse through getParser when a SaleItem contains a Sale child. The checks for the
 * Sale start and end tags here are what keep those two parsers in step.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Sale;

import org.xmlpull.v1.XmlPullParser;

public class SaleParser extends BaseXmlDataParser<Sale>{

    private static final String TAG = SaleParser.class.getSimpleName();
    private static final String SALE = "Sale";
    private static final String ID = "ID";
    private static final String SALE_DATETIME = "SaleDateTime";
    private static final String SALE_TIME = "SaleTime";
    private static final String SALE_DATE = "SaleDate";
    private static final String LOCATION = "Location";
    
    private static SaleParser instance = new SaleParser();
    
    public static SaleParser getParser() {
        return instance;
    }
    
    public static ListXmlDataParser<Sale> getListParser() {
        return new ListXmlDataParser<Sale>(instance);
    }

    @Override
    public Sale parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, SALE);
        Sale sale = new Sale();
        while(parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if(LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "Start tag=" + tagName);            
            }
            // The order of this chain does not affect the result, because each child name matches
            // at most one branch.
            if(tagName.equals(ID)) {
                sale.setSaleId(parseLong(safeNextText(parser)));
            } else if(tagName.equals(SALE_TIME)) {
                sale.setSaleTime(parseDate(safeNextText(parser)));
            } else if(tagName.equals(SALE_DATE)) {
                sale.setSaleDate(parseDate(safeNextText(parser)));
            } else if(tagName.equals(SALE_DATETIME)) {
                sale.setSaleDateTime(parseDate(safeNextText(parser)));
            } else if(tagName.equals(LOCATION)) {
                // LocationParser's shared instance receives the cursor on the Location start tag.
                // The loop's next nextTag call continues from wherever that call leaves the
                // cursor.
                sale.setLocation(LocationParser.getParser().parse(parser));
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, SALE);
        return sale;
    }

}
