/*
 * Adapts the generic payload parser to the card type result. The payload is a bare list of
 * strings, so no model parser is needed and the overrides only create the response and attach that
 * list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetAcceptedCardTypeResponse;

import java.util.List;

/**
 * Parses the GetAcceptedCardTypeResult element: its CardTypes list of {@code <string>} card type
 * names.
 */
public class GetAcceptedCardTypeResponseParser extends
        PayloadResponseParser<GetAcceptedCardTypeResponse, List<String>> {

    private static final String BASE_TAG = "GetAcceptedCardTypeResult";
    private static final String CARD_TYPES = "CardTypes";

    private static GetAcceptedCardTypeResponseParser instance =
            new GetAcceptedCardTypeResponseParser();

    /**
     * @return the shared parser
     */
    public static GetAcceptedCardTypeResponseParser getParser() {
        return instance;
    }

    private GetAcceptedCardTypeResponseParser() {
        // STRING_LIST_PARSER comes from the base type; the referral type result uses the same
        // parser for its list of names.
        super(BASE_TAG, CARD_TYPES, STRING_LIST_PARSER);
    }

    @Override
    protected GetAcceptedCardTypeResponse createResponseObject() {
        return new GetAcceptedCardTypeResponse();
    }

    @Override
    protected void setPayload(GetAcceptedCardTypeResponse response, List<String> items) {
        response.setCards(items);
    }
}
