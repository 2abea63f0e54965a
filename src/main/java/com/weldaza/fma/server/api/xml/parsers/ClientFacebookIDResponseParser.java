package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientFacebook;
import com.weldaza.fma.model.ClientFacebookIDResponse;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the client linked to a
 * Facebook id, read by {@link ClientFacebookIDParser}; the first row, or none.
 */
public class ClientFacebookIDResponseParser extends
        FunctionDataXmlResponseParser<ClientFacebookIDResponse, ClientFacebook> {

    /**
     * A single shared instance, with no per-parse state.
     */
    private static ClientFacebookIDResponseParser instance = new ClientFacebookIDResponseParser();

    /**
     * @return the shared parser
     */
    public static ClientFacebookIDResponseParser getParser() {
        return instance;
    }

    private ClientFacebookIDResponseParser() {
        // Results is read as a list of rows, even though only one is kept.
        super(ClientFacebookIDParser.getListParser());
    }

    @Override
    protected ClientFacebookIDResponse createResponseObject() {
        return new ClientFacebookIDResponse();
    }

    @Override
    protected void setPayload(ClientFacebookIDResponse response, List<ClientFacebook> rows) {
        // Only the first row is kept, and any later rows are dropped.
        response.setClientFacebook(first(rows));
    }
}
