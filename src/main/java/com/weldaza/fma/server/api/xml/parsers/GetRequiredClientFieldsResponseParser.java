/*
 * Turns a GetRequiredClientFieldsResult element into a GetRequiredClientFieldsResponse that holds
 * the names listed under RequiredClientFields. The inherited parseDataTag sends that child to the
 * shared string-list parser and stores the result through setPayload, and reads ErrorCode into the
 * response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetRequiredClientFieldsResponse;

import java.util.List;

/**
 * Parses the GetRequiredClientFieldsResult element: its RequiredClientFields list of
 * {@code <string>} field names.
 */
public class GetRequiredClientFieldsResponseParser extends
        PayloadResponseParser<GetRequiredClientFieldsResponse, List<String>> {

    private static final String BASE_TAG = "GetRequiredClientFieldsResult";
    private static final String REQUIRED_CLIENT_FIELDS = "RequiredClientFields";

    private static GetRequiredClientFieldsResponseParser instance =
            new GetRequiredClientFieldsResponseParser();

    /**
     * @return the shared parser
     */
    public static GetRequiredClientFieldsResponseParser getParser() {
        return instance;
    }

    private GetRequiredClientFieldsResponseParser() {
        // STRING_LIST_PARSER reads each string child as one entry, so string elements holding
        // Email and Phone give a list of two names.
        super(BASE_TAG, REQUIRED_CLIENT_FIELDS, STRING_LIST_PARSER);
    }

    @Override
    protected GetRequiredClientFieldsResponse createResponseObject() {
        return new GetRequiredClientFieldsResponse();
    }

    @Override
    protected void setPayload(GetRequiredClientFieldsResponse response, List<String> items) {
        response.setRequiredClientFields(items);
    }
}
