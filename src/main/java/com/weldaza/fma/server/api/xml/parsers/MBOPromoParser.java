/*
 * Reads one <Row> of promotion data into an MBOPromo object, dispatching on each child's name to a
 * setter with the matching conversion. getListParser wraps the shared instance in a
 * ListXmlDataParser, which calls parse for each <Row> inside <DataListXmlResult>; getParser hands
 * out the instance for a single row. parse must start on the <Row> start tag and leaves the parser
 * on </Row>. Children that do not appear leave the matching MBOPromo property untouched.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.MBOPromo;

import org.xmlpull.v1.XmlPullParser;

/**
 * <DataListXmlResult>
 *     <Row>
 *         <PromotionName></PromotionName>
 *         <PromotionCode></PromotionCode>
 *         <DiscPerc>5</DiscPerc>
 *         <DiscAmt>0</DiscAmt>
 *         <MaxNumberOfUses>1</MaxNumberOfUses>
 *         <DaysFromCloseDate>30</DaysFromCloseDate>
 *         <CategoryID>25</CategoryID>
 *         <CategoryName>Training</CategoryName>
 *         <ProductID>17</ProductID>
 *         <SupplierID>33</SupplierID>
 *         <ProgramID>9</ProgramID>
 *         <ProgramName>Retail</ProgramName>
 *         <NumPromoUsed>0</NumPromoUsed>
 *         <CloseDate>12/31/2014 11:59:59 PM</CloseDate>
 *     </Row>
 * </DataListXmlResult>
 */
public class MBOPromoParser extends BaseXmlDataParser<MBOPromo> {
    private final static String TAG = LiabilityInfoParser.class.getSimpleName();
    /**
     * Expected wrapper element for each promotion, used through startTag by both require checks.
     */
    private static final String ROW = "Row";
    private static final String PROMOTION_NAME = "PromotionName";
    private static final String PROMOTION_CODE = "PromotionCode";
    /**
     * DiscPerc and DiscAmt are separate elements, both read as doubles; the sample gives a
     * percentage of 5 with an amount of 0.
     */
    private static final String DISC_PERC = "DiscPerc";
    private static final String DISC_AMT = "DiscAmt";
    /**
     * MaxNumberOfUses, DaysFromCloseDate and NumPromoUsed are read as integers, while the ID
     * fields further down are read as longs.
     */
    private static final String MAX_NUMBER_OF_USES = "MaxNumberOfUses";
    private static final String DAYS_FROM_CLOSE_DATE = "DaysFromCloseDate";
    private static final String CATEGORY_ID = "CategoryID";
    private static final String CATEGORY_NAME = "CategoryName";
    private static final String PRODUCT_ID = "ProductID";
    private static final String SUPPLIER_ID = "SupplierID";
    private static final String PROGRAM_ID = "ProgramID";
    private static final String PROGRAM_NAME = "ProgramName";
    private static final String NUM_PROMO_USED = "NumPromoUsed";
    private static final String CLOSE_DATE = "CloseDate";

    /**
     * Stateless, so getParser and every list wrapper share this one instance.
     */
    private static MBOPromoParser instance = new MBOPromoParser();

    /**
     * Each call makes a new wrapper around the same instance; an empty result element gives an
     * empty list.
     */
    public static ListXmlDataParser<MBOPromo> getListParser() {
        return new ListXmlDataParser<MBOPromo>(instance);
    }

    public static MBOPromoParser getParser() {
        return instance;
    }

    protected String startTag() {
        return ROW;
    }

    @Override
    public MBOPromo parse(XmlPullParser parser) throws Exception {
        // Throws unless the parser is currently on the <Row> start tag.
        parser.require(XmlPullParser.START_TAG, null, startTag());
        MBOPromo info = new MBOPromo();

        // One pass per child element; nextTag returning END_TAG at </Row> ends the loop.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "Start tag=" + name);

            // Name and code are kept as raw text; the sample sends both as empty elements.
            if (name.equals(PROMOTION_NAME)) {
                info.setPromotionName(safeNextText(parser));
            } else
                if (name.equals(PROMOTION_CODE)) {
                    info.setPromotionCode(safeNextText(parser));
                } else
                    if (name.equals(DISC_PERC)) {
                        info.setDiscPerc(parseDouble(safeNextText(parser)));
                    } else
                        if (name.equals(DISC_AMT)) {
                            info.setDiscAmt(parseDouble(safeNextText(parser)));
                        } else
                            if (name.equals(MAX_NUMBER_OF_USES)) {
                                info.setMaxNumberOfUses(parseInteger(safeNextText(parser)));
                            } else
                                if (name.equals(DAYS_FROM_CLOSE_DATE)) {
                                    info.setDaysFromCloseDate(parseInteger(safeNextText(parser)));
                                } else
                                    if (name.equals(CATEGORY_ID)) {
                                        // CategoryID, ProductID, SupplierID and ProgramID all use
                                        // parseLong, while CategoryName and ProgramName stay as
                                        // text.
                                        info.setCategoryID(parseLong(safeNextText(parser)));
                                    } else
                                        if (name.equals(CATEGORY_NAME)) {
                                            info.setCategoryName(safeNextText(parser));
                                        } else
                                            if (name.equals(PRODUCT_ID)) {
                                                info.setProductID(parseLong(safeNextText(parser)));
                                            } else
                                                if (name.equals(SUPPLIER_ID)) {
                                                    info.setSupplierID(parseLong(safeNextText(parser)));
                                                } else
                                                    if (name.equals(PROGRAM_ID)) {
                                                        info.setProgramID(parseLong(safeNextText(parser)));
                                                    } else
                                                        if (name.equals(PROGRAM_NAME)) {
                                                            info.setProgramName(safeNextText(parser));
                                                        } else
                                                            if (name.equals(NUM_PROMO_USED)) {
                                                                info.setNumPromoUsed(parseInteger(safeNextText(parser)));
                                                            } else
                                                                if (name.equals(CLOSE_DATE)) {
                                                                    // In Java date-pattern letters this pattern means
                                                                    // month/day/four-digit year, then a 12-hour clock
                                                                    // (hh) with seconds and an AM/PM marker (a), so the
                                                                    // server's text must carry that marker.
                                                                    info.setCloseDate(parseDate(safeNextText(parser), "MM/dd/yyyy hh:mm:ss a"));
                                                                } else {
                                                                    // Unrecognised children are skipped with all their
                                                                    // nested content, and the loop carries on with the
                                                                    // next sibling.
                                                                    skipElement(parser);
                                                                }
        }
        // Verifies that parsing stopped on </Row>, so a list wrapper can move on to the next row.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return info;
    }
}
