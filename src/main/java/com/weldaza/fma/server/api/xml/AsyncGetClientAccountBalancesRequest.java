/*
 * Fetches a client's account balances from the remote client service into a
 * GetClientAccountBalancesResponse. The constructor wraps the client id in a
 * GetClientAccountBalancesParam and gives it, with the service path and SOAP action, to the base
 * task. buildSoapMessage formats that parameter with the credentials, and parseResponse reads the
 * GetClientAccountBalancesResult element with the matching parser.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientAccountBalancesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetClientAccountBalancesRequest
        extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.GetClientAccountBalancesParam, GetClientAccountBalancesResponse> {

    public AsyncGetClientAccountBalancesRequest(String tag,
                                                CredentialsManager gymCredentials, String clientId) {
        // The client id is the only input; no date or other filter is sent with it.
        super(
                tag,
                "/0_5/ClientService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetClientAccountBalances",
                gymCredentials,
                new SoapMessageBuilder.GetClientAccountBalancesParam(clientId));
    }

    @Override
    protected GetClientAccountBalancesResponse parseResponse(
            Reader responseReader) throws Exception {
        // Any exception from extraction leaves parseResponse unchanged, as the method declares
        // throws Exception.
        return XmlDataExtractor.extract(responseReader,
                "GetClientAccountBalancesResult",
                GetClientAccountBalancesResponseParser.getParser());
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClientAccountBalancesParam param) {
        return SoapMessageBuilder.buildGetClientAccountBalancesSoapMessage(
                gymCredentials, param);
    }
}
