/*
 * Adapts the generic payload parser to the referral types result. Its payload is a list of
 * strings, so the overrides only create the response and attach that list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientReferralTypesResponse;

import java.util.List;

/**
 * Parses the GetClientReferralTypesResult element: its ReferralTypes list of {@code <string>}
 * names.
 */
public class GetClientReferralTypesResponseParser extends
        PayloadResponseParser<GetClientReferralTypesResponse, List<String>> {

    private static final String BASE_TAG = "GetClientReferralTypesResult";
    private static final String REFERRAL_TYPES = "ReferralTypes";

    private static GetClientReferralTypesResponseParser instance =
            new GetClientReferralTypesResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClientReferralTypesResponseParser getParser() {
        return instance;
    }

    private GetClientReferralTypesResponseParser() {
        // Reuses the string list parser inherited from the base type, which is also used by the
        // card type result.
        super(BASE_TAG, REFERRAL_TYPES, STRING_LIST_PARSER);
    }

    @Override
    protected GetClientReferralTypesResponse createResponseObject() {
        return new GetClientReferralTypesResponse();
    }

    @Override
    protected void setPayload(GetClientReferralTypesResponse response, List<String> items) {
        response.setClientReferralTypes(items);
    }
}
