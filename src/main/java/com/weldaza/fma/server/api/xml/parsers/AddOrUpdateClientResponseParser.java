/*
 * Adapts the generic payload parser to the add-or-update result: the constructor names the tags
 * and the client list parser, and the two overrides build the empty response and attach the parsed
 * list to it.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;

import java.util.List;

/**
 * Parses the AddOrUpdateClientsResult element: its Clients list goes to {@link ClientParser}; the
 * per-client Messages carry the errors.
 */
public class AddOrUpdateClientResponseParser extends
        PayloadResponseParser<AddOrUpdateClientResponse, List<Client>> {

    private static final String BASE_TAG = "AddOrUpdateClientsResult";
    private static final String CLIENTS = "Clients";

    /**
     * One eagerly built instance is shared by every caller, so the class must keep no per-parse
     * fields. The tag constants are compile-time constants, so they are set before this runs.
     */
    private static AddOrUpdateClientResponseParser instance = new AddOrUpdateClientResponseParser();

    /**
     * @return the shared parser
     */
    public static AddOrUpdateClientResponseParser getParser() {
        return instance;
    }

    private AddOrUpdateClientResponseParser() {
        super(BASE_TAG, CLIENTS, ClientParser.getListParser());
    }

    @Override
    protected AddOrUpdateClientResponse createResponseObject() {
        return new AddOrUpdateClientResponse();
    }

    @Override
    protected void setPayload(AddOrUpdateClientResponse response, List<Client> items) {
        // The list is stored exactly as the client list parser returned it, with no filtering.
        response.setClients(items);
    }
}
