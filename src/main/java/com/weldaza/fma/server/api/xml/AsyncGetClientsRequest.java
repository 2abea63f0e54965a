/*
 * Fetches one client's record from the remote client service as a GetClientsResponse. The
 * constructor combines the client id and the retrieveStoredCC flag into a GetClientsParam for the
 * base task. buildSoapMessage formats that with the credentials, and parseResponse reads the
 * GetClientsResult element.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetClientsRequest extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.GetClientsParam, GetClientsResponse> {

    public AsyncGetClientsRequest(String tag,
                                  CredentialsManager gymCredentials, String clientId,
                                  boolean retrieveStoredCC) {
        // The retrieveStoredCC flag travels in the parameter alongside the id, so each task fixes
        // that choice for its single request.
        super(tag, "/0_5/ClientService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetClients",
                gymCredentials, new SoapMessageBuilder.GetClientsParam(clientId,
                retrieveStoredCC));
    }

    @Override
    protected GetClientsResponse parseResponse(Reader responseReader)
            throws Exception {
        // The reply is read under the GetClientsResult element with the clients parser, and
        // exceptions propagate unchanged.
        return XmlDataExtractor.extract(responseReader, "GetClientsResult",
                GetClientsResponseParser.getParser());
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClientsParam param) {
        return SoapMessageBuilder.buildGetClientsSoapMessage(
                gymCredentials, param);
    }
}
