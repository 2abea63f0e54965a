/*
 * Fetches session types through the shared data-service function endpoint, either for all programs
 * or filtered by a program ID string. The filter travels in a GetSessionTypesParam, and
 * buildGetSessionTypesSQLSoapMessage turns it and the credentials into the query. The reply is
 * parsed into a GetSessionTypesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetSessionTypesSQLResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetSessionTypesSQLRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetSessionTypesParam, GetSessionTypesResponse> {

    public AsyncGetSessionTypesSQLRequest(String requestTag, CredentialsManager credentialsMgr) {
        // The no-argument GetSessionTypesParam is used when no filter is given, which is the only
        // difference from the filtered constructor below.
        super(requestTag,
                "/0_5/DataService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                credentialsMgr,
                new SoapMessageBuilder.GetSessionTypesParam()
        );
    }

    /**
     * The filter is a single String, not the String array taken by the services request, and it is
     * stored unchanged in the param.
     */
    public AsyncGetSessionTypesSQLRequest(String requestTag, CredentialsManager credentialsMgr, String programIDsFilter) {
        super(requestTag,
                "/0_5/DataService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                credentialsMgr,
                new SoapMessageBuilder.GetSessionTypesParam(programIDsFilter)
        );
    }

    @Override
    protected GetSessionTypesResponse parseResponse(Reader reader)
            throws Exception {
        GetSessionTypesSQLResponseParser parser = GetSessionTypesSQLResponseParser.getParser();
        // The base tag comes from the parser instance itself, so the two cannot drift apart.
        return XmlDataExtractor.extract(reader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.GetSessionTypesParam param) {
        // The shared path and action URI mean this builder call alone decides which query the data
        // service runs.
        return SoapMessageBuilder.buildGetSessionTypesSQLSoapMessage(creds, param);
    }
}
