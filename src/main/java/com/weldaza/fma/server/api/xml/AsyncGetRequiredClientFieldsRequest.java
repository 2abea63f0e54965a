/*
 * Asks the client service which client fields the gym requires. Only credentials shape the
 * message, so an empty NullParam is passed. The reply is parsed into a
 * GetRequiredClientFieldsResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetRequiredClientFieldsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetRequiredClientFieldsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetRequiredClientFieldsResponse> {

    public AsyncGetRequiredClientFieldsRequest(String requestTag, CredentialsManager credentialsMgr) {
        // The client-service path and this action URI are fixed per class, and the shared
        // NullParam instance stands in for having no parameters.
        super(requestTag,
                "/0_5/ClientService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetRequiredClientFields",
                credentialsMgr,
                SoapMessageBuilder.NullParam.instance()
        );
    }

    @Override
    protected GetRequiredClientFieldsResponse parseResponse(Reader reader)
            throws Exception {
        GetRequiredClientFieldsResponseParser parser = GetRequiredClientFieldsResponseParser.getParser();
        // Both the base tag and the parser come from one instance, so the extractor starts at the
        // element this parser understands.
        return XmlDataExtractor.extract(reader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.NullParam param) {
        // The param argument is unused, because the message is built from the credentials alone.
        return SoapMessageBuilder.buildGetRequiredClientFieldsSoapMessage(creds);
    }
}
