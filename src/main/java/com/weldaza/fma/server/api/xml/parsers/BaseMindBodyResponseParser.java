/*
 * Parses the envelope that all response types share. Status, message, detail and paging fields are
 * read here, and any other child is offered to the subclass through parseDataTag before being
 * skipped. Subclasses supply the root tag name, the response object to fill and their own tag
 * handling.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseMindBodyResponseParser<T extends BaseMindBodyResponse> extends
        BaseXmlDataParser<T> {
    private static final String TAG = BaseMindBodyResponseParser.class.getSimpleName();

    // < tags
    private static final String STATUS = "Status";
    private static final String MESSAGE = "Message";
    private static final String XML_DETAIL = "XMLDetail";
    private static final String RESULT_COUNT = "ResultCount";
    private static final String CURRENT_PAGE_INDEX = "CurrentPageIndex";
    private static final String TOTAL_PAGE_COUNT = "TotalPageCount";

    public BaseMindBodyResponseParser() {

    }

    @Override
    public T parse(XmlPullParser parser) throws Exception {

        parser.require(XmlPullParser.START_TAG, null, getBaseTag());
        T obj = createResponseObject();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG_PARSER)
                Log.d(TAG, "Start tag=" + name);

            // Basic tags
            if (name.equals(STATUS)) {
                obj.setStatus(safeNextText(parser));
            } else if (name.equals(MESSAGE)) {
                obj.setMessage(safeNextText(parser));
            } else if (name.equals(XML_DETAIL)) {
                obj.setXmlDetail(safeNextText(parser));
            } else if (name.equals(RESULT_COUNT)) {
                // Paging counts default to 0 when the element is empty, and non-numeric text
                // throws NumberFormatException.
                obj.setResultCount(parseInt(safeNextText(parser), 0));
            } else if (name.equals(CURRENT_PAGE_INDEX)) {
                obj.setCurrentPageIndex(parseInt(safeNextText(parser), 0));
            } else if (name.equals(TOTAL_PAGE_COUNT)) {
                obj.setTotalPageCount(parseInt(safeNextText(parser), 0));
            } else {
                // When parseDataTag returns true it must have consumed the whole element. When it
                // returns false it must leave the cursor on the start tag, because skipElement
                // requires a START_TAG.
                if (!parseDataTag(name, obj, parser)) {
                    skipElement(parser);
                }
            }
        }
        parser.require(XmlPullParser.END_TAG, null, getBaseTag());
        return obj;
    }

    /**
     * Returns true if the subclass recognised and fully consumed the element with this name.
     */
    protected abstract boolean parseDataTag(String name, T obj, XmlPullParser parser)
            throws Exception;

    protected abstract T createResponseObject();

    /**
     * The name returned here is checked against both the opening and the closing tag of the
     * response.
     */
    public abstract String getBaseTag();
}
