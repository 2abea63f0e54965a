/*
 * Adapts the generic payload parser to the client services result. The constructor names the tags
 * and the client service list parser, and the overrides create the response and attach the parsed
 * services.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientServicesResponse;

import java.util.List;

/**
 * Parses the GetClientServicesResult element: its ClientServices list goes to
 * {@link ClientServiceParser}.
 */
public class GetClientServicesResponseParser extends
        PayloadResponseParser<GetClientServicesResponse, List<ClientService>> {

    private static final String BASE_TAG = "GetClientServicesResult";
    private static final String CLIENT_SERVICES = "ClientServices";

    private static GetClientServicesResponseParser instance = new GetClientServicesResponseParser();

    /**
     * @return the shared parser
     */
    public static GetClientServicesResponseParser getParser() {
        return instance;
    }

    private GetClientServicesResponseParser() {
        super(BASE_TAG, CLIENT_SERVICES, ClientServiceParser.getListParser());
    }

    @Override
    protected GetClientServicesResponse createResponseObject() {
        return new GetClientServicesResponse();
    }

    @Override
    protected void setPayload(GetClientServicesResponse response, List<ClientService> items) {
        // The parsed list is handed over as is; unlike the classes and enrollments results,
        // nothing is filtered here.
        response.setClientServices(items);
    }
}
