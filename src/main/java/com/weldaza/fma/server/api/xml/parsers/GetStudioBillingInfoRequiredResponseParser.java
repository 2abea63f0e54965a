package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;

import java.util.List;

/**
 * Parses the FunctionDataXmlResult of the DataService function that returns the client alerts
 * telling that billing information is required, read by
 * {@link GetStudioBillingInfoRequiredParser}.
 */
public class GetStudioBillingInfoRequiredResponseParser extends
        FunctionDataXmlResponseParser<GetStudioBillingInfoRequiredResponse, ClientAlert> {

    private static GetStudioBillingInfoRequiredResponseParser instance =
            new GetStudioBillingInfoRequiredResponseParser();

    /**
     * @return the shared parser
     */
    public static GetStudioBillingInfoRequiredResponseParser getParser() {
        return instance;
    }

    private GetStudioBillingInfoRequiredResponseParser() {
        // The item parser's list parser is used as it is. Unlike the Service and SessionType row
        // parsers, it has no startTag override.
        super(GetStudioBillingInfoRequiredParser.getListParser());
    }

    @Override
    protected GetStudioBillingInfoRequiredResponse createResponseObject() {
        return new GetStudioBillingInfoRequiredResponse();
    }

    @Override
    protected void setPayload(GetStudioBillingInfoRequiredResponse response,
            List<ClientAlert> rows) {
        // The alerts are stored as read. An empty list is stored as it is.
        response.setClientAlerts(rows);
    }
}
