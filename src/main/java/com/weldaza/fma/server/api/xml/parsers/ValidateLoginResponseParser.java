/*
 * Turns a ValidateLoginResult element into a ValidateLoginResponse that carries one Client. Unlike
 * the list responses, the payload here is a single object, which ClientParser's parser reads from
 * the Client element itself.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ValidateLoginResponse;

/**
 * Parses the ValidateLoginResult element: its Client goes to {@link ClientParser}; the GUID is not
 * read.
 */
public class ValidateLoginResponseParser extends
        PayloadResponseParser<ValidateLoginResponse, Client> {

    private static final String BASE_TAG = "ValidateLoginResult";
    private static final String CLIENT = "Client";

    private static ValidateLoginResponseParser instance = new ValidateLoginResponseParser();

    /**
     * @return the shared parser
     */
    public static ValidateLoginResponseParser getParser() {
        return instance;
    }

    private ValidateLoginResponseParser() {
        // The payload parser is ClientParser's single-element parser, not a list parser, which is
        // why the payload type P is Client.
        super(BASE_TAG, CLIENT, ClientParser.getParser());
    }

    @Override
    protected ValidateLoginResponse createResponseObject() {
        return new ValidateLoginResponse();
    }

    @Override
    protected void setPayload(ValidateLoginResponse response, Client client) {
        response.setClient(client);
    }
}
