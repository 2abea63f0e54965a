/*
 * Adapts the generic payload parser to the clients result. The constructor names the tags and the
 * client list parser, and the overrides create the response and attach the parsed clients.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;

import java.util.List;

/**
 * Parses the GetClientsResult element: its Clients list goes to {@link ClientParser}.
 */
public class GetClientsResponseParser extends
        PayloadResponseParser<GetClientsResponse, List<Client>> {

    private static final String BASE_TAG = "GetClientsResult";
    private static final String CLIENTS = "Clients";

    private static GetClientsResponseParser instance = new GetClientsResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClientsResponseParser getParser() {
        return instance;
    }

    private GetClientsResponseParser() {
        // The client list parser expects Client elements; the name-matching result instead reads
        // Row elements with a ClientParser that overrides its root tag.
        super(BASE_TAG, CLIENTS, ClientParser.getListParser());
    }

    @Override
    protected GetClientsResponse createResponseObject() {
        return new GetClientsResponse();
    }

    @Override
    protected void setPayload(GetClientsResponse response, List<Client> items) {
        response.setClients(items);
    }
}
