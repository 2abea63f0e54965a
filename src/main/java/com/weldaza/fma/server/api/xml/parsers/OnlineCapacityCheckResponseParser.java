/*
 * Supplies the hooks the base response parser uses for a capacity-check reply: the outer element
 * name, the results element name, a fresh response object, and handling for the <Results> child.
 * When <Results> arrives, its rows are parsed with OnlineCapacityCheckParser's list parser and
 * stored on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.OnlineCapacityCheckResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * <FunctionDataXmlResult xmlns="http://clients.mindbodyonline.com/api/0_5_1" xmlns:xsd="http://www.w3.org/2001/XMLSchema"
 * xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" success="true">
 * <Results>
 * </Results>
 * </FunctionDataXmlResult>
 */
public class OnlineCapacityCheckResponseParser extends BaseMindBodyResponseParser<OnlineCapacityCheckResponse> {
    private static final String BASE_TAG = "FunctionDataXmlResult";
    private static final String RESULTS = "Results";

    private static OnlineCapacityCheckResponseParser instance = new OnlineCapacityCheckResponseParser();

    public static OnlineCapacityCheckResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    protected String getListTag() {
        return RESULTS;
    }

    @Override
    protected OnlineCapacityCheckResponse createResponseObject() {
        return new OnlineCapacityCheckResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, OnlineCapacityCheckResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        boolean processed = false;

        // The list parser reads every <Row> up to </Results>. If Results is empty,
        // iterator().next() throws NoSuchElementException.
        if (tagName.equals(RESULTS)) {
            // only the first result row is used
            mindBodyResponse.setResponse(OnlineCapacityCheckParser.getListParser().parse(parser).iterator().next());
            processed = true;
        }
        // Returns false for any tag other than Results, marking it as not handled here.
        return processed;
    }
}
