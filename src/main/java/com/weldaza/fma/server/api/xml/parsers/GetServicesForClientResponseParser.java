package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.Service;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the services a client
 * may buy: each Row holds the fields of a Service element, read by {@link ServiceParser}.
 */
public class GetServicesForClientResponseParser extends
        FunctionDataXmlResponseParser<GetServicesResponse, Service> {

    private static final String ROW = "Row";

    private static GetServicesForClientResponseParser instance =
            new GetServicesForClientResponseParser();

    /**
     * @return the shared parser
     */
    public static GetServicesForClientResponseParser getParser() {
        return instance;
    }

    private GetServicesForClientResponseParser() {
        // ServiceParser starts at its own element name. Overriding startTag makes it take each Row
        // of the function result as one Service.
        super(new ListXmlDataParser<Service>(new ServiceParser() {
            @Override
            protected String startTag() {
                return ROW;
            }
        }));
    }

    @Override
    protected GetServicesResponse createResponseObject() {
        return new GetServicesResponse();
    }

    @Override
    protected void setPayload(GetServicesResponse response, List<Service> rows) {
        // The rows are stored as read. The buy-services filter of GetServicesResponseParser is not
        // applied to this result.
        response.setServices(rows);
    }
}
