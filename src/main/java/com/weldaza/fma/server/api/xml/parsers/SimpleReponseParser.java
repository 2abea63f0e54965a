package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads only the status, message and paging fields of a result element whose name is given at
 * construction; every other child is skipped.
 */
public class SimpleReponseParser extends BaseMindBodyResponseParser<BaseMindBodyResponse> {

    private final String baseTag;

    /**
     * @param baseTag name of the result element, e.g. "RemoveFromWaitlistResult"
     */
    public SimpleReponseParser(String baseTag) {
        this.baseTag = baseTag;
    }

    @Override
    protected boolean parseDataTag(String name, BaseMindBodyResponse obj, XmlPullParser parser) {
        // No child is read here. Every data tag is skipped, and the response only gets the fields
        // the base parser reads.
        return false;
    }

    @Override
    protected BaseMindBodyResponse createResponseObject() {
        return new BaseMindBodyResponse();
    }

    @Override
    public String getBaseTag() {
        return baseTag;
    }
}
