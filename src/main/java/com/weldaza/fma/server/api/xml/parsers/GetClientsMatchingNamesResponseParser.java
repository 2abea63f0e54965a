package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the clients matching a
 * first and last name: each Row holds the fields of a Client element, read by {@link ClientParser}.
 */
public class GetClientsMatchingNamesResponseParser extends
        FunctionDataXmlResponseParser<GetClientsMatchingNamesResponse, Client> {

    private static final String ROW = "Row";

    /**
     * A shared instance; the anonymous row parser below is built only once, with it.
     */
    private static GetClientsMatchingNamesResponseParser instance =
            new GetClientsMatchingNamesResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClientsMatchingNamesResponseParser getParser() {
        return instance;
    }

    private GetClientsMatchingNamesResponseParser() {
        // The rows are named Row, not Client, so a ClientParser subclass with Row as its root tag
        // reads the client fields of each row.
        super(new ListXmlDataParser<Client>(new ClientParser() {
            @Override
            protected String getRootTag() {
                return ROW;
            }
        }));
    }

    @Override
    protected GetClientsMatchingNamesResponse createResponseObject() {
        return new GetClientsMatchingNamesResponse();
    }

    @Override
    protected void setPayload(GetClientsMatchingNamesResponse response, List<Client> rows) {
        // Every matching client is kept; no row is dropped here.
        response.setClients(rows);
    }
}
