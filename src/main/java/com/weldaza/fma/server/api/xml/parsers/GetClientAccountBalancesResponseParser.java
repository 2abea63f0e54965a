/*
 * Adapts the generic payload parser to the account balances result. The constructor names the tags
 * and the client list parser, and the overrides create the response and attach the parsed clients.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;

import java.util.List;

/**
 * Parses the GetClientAccountBalancesResult element: its Clients list, with their AccountBalance,
 * goes to {@link ClientParser}.
 */
public class GetClientAccountBalancesResponseParser extends
        PayloadResponseParser<GetClientAccountBalancesResponse, List<Client>> {

    private static final String BASE_TAG = "GetClientAccountBalancesResult";
    private static final String CLIENTS = "Clients";

    private static GetClientAccountBalancesResponseParser instance =
            new GetClientAccountBalancesResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClientAccountBalancesResponseParser getParser() {
        return instance;
    }

    private GetClientAccountBalancesResponseParser() {
        // Uses the same client list parser as the clients and add-or-update results, so changing
        // ClientParser changes all three responses.
        super(BASE_TAG, CLIENTS, ClientParser.getListParser());
    }

    @Override
    protected GetClientAccountBalancesResponse createResponseObject() {
        return new GetClientAccountBalancesResponse();
    }

    @Override
    protected void setPayload(GetClientAccountBalancesResponse response, List<Client> items) {
        response.setClients(items);
    }
}
