/*
 * Fetches waitlist entries for the current client through the data service and parses the reply
 * into a GetWaitlistEntriesResponse. The client id read at construction is the request parameter
 * given to the base task, matching the String param that buildSoapMessage takes.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetWaitlistEntriesSQLResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetWaitlistEntriesSQLRequest extends AsyncSoapServerRequestTask<String, GetWaitlistEntriesResponse> {
    public AsyncGetWaitlistEntriesSQLRequest(String tag, CredentialsManager credentialsManager) {
        // getClientId() runs once, here, so a later change of client in the credentials manager
        // does not reach a request that is already built.
        super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                credentialsManager, credentialsManager.getClientId());
    }

    @Override
    protected GetWaitlistEntriesResponse parseResponse(Reader responseReader) throws Exception
    {
        final GetWaitlistEntriesSQLResponseParser parser = GetWaitlistEntriesSQLResponseParser.getParser();
        return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, String param) {
        // param carries the client id taken in the constructor.
        return SoapMessageBuilder.buildGetWaitlistEntriesSQL(gymCredentials, param);
    }


}
