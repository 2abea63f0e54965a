package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shared shape of the DataService FunctionDataXml responses, {@code <FunctionDataXmlResult
 * success="true"><Status/>...<Results><Row/>...</Results></FunctionDataXmlResult>}, one item per
 * Row. The success attribute, when present, states the outcome.
 *
 * @param <T> response type
 * @param <I> row type
 */
public abstract class FunctionDataXmlResponseParser<T extends BaseMindBodyResponse, I> extends
        PayloadResponseParser<T, List<I>> {

    private static final String BASE_TAG = "FunctionDataXmlResult";
    private static final String RESULTS = "Results";
    private static final String SUCCESS = "success";

    /**
     * @param rowListParser parser of the Results element
     */
    protected FunctionDataXmlResponseParser(XmlDataParser<? extends List<I>> rowListParser) {
        super(BASE_TAG, RESULTS, rowListParser);
    }

    @Override
    public T parse(XmlPullParser parser) throws Exception {
        // Read the attribute now, because super.parse moves past this start tag and its attributes
        // can no longer be read afterwards.
        String success = parser.getEventType() == XmlPullParser.START_TAG
                ? parser.getAttributeValue(null, SUCCESS) : null;
        T response = super.parse(parser);
        if (!isEmpty(success)) {
            // Only "true", in any letter case, gives true, and any other non-empty value gives
            // false. This overrides the outcome set by super.parse.
            response.setSuccess(Boolean.valueOf(success.trim()));
        }
        return response;
    }
}
