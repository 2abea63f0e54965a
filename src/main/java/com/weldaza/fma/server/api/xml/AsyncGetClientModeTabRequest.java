/*
 * Calls a server-side data function on the remote data service and parses the result into a
 * GetClientModeTabResponse. It needs no request input, so it passes the shared NullParam instance.
 * buildSoapMessage ignores that parameter and builds the function call from the credentials alone,
 * and parseResponse asks the parser for its base tag.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientModeTabResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetClientModeTabRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetClientModeTabResponse> {

    public AsyncGetClientModeTabRequest(String tag, CredentialsManager gymCredentials) {
        // This uses the generic FunctionDataXml action, so the message body, not the action, sets
        // which function runs.
        super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                gymCredentials, SoapMessageBuilder.NullParam.instance());
    }

    @Override
    protected GetClientModeTabResponse parseResponse(Reader responseReader)
            throws Exception {
        GetClientModeTabResponseParser parser = GetClientModeTabResponseParser.getParser();

        // The element to extract comes from the parser itself rather than a fixed name, which
        // keeps the tag and the parser in step.
        return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.NullParam param) {
        return SoapMessageBuilder.buildGetClientModeTabFunction(
                gymCredentials);
    }

}
