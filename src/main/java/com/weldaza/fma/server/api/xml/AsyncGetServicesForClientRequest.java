/*
 * Requests the services available to a single client through the shared data-service function
 * endpoint. The client ID is held in a GetServicesForClientParam and passed into the builder. The
 * reply is parsed into a GetServicesResponse, the same result type that the gym-wide services
 * request produces.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetServicesForClientResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Request the services for a client
 */
public class AsyncGetServicesForClientRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetServicesForClientParam, GetServicesResponse> {

    public AsyncGetServicesForClientRequest(String requestTag, CredentialsManager credentialsMgr, String clientID) {
        // The path and action URI match the other SQL-style requests, so what distinguishes this
        // query is buildGetServicesForClientSoapMessage.
        super(requestTag,
                "/0_5/DataService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                credentialsMgr,
                new SoapMessageBuilder.GetServicesForClientParam(clientID)
        );
    }

    @Override
    protected GetServicesResponse parseResponse(Reader reader)
            throws Exception {
        GetServicesForClientResponseParser parser = GetServicesForClientResponseParser.getParser();
        // This parser differs from the gym-wide one even though the result type is the same,
        // because the data-service reply has a different shape.
        return XmlDataExtractor.extract(reader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.GetServicesForClientParam param) {
        return SoapMessageBuilder.buildGetServicesForClientSoapMessage(creds, param);
    }
}
