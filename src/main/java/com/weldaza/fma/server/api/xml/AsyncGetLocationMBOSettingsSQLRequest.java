/*
 * Fetches the location's settings for the gym in the supplied credentials through the generic
 * asynchronous SOAP task. The constructor fixes the data-service path, the action URI and an empty
 * parameter. buildSoapMessage builds the body from the credentials, and parseResponse reads the
 * reply into a GetLocationMBOSettingsResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetLocationMBOSettingsSQLResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetLocationMBOSettingsSQLRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetLocationMBOSettingsResponse> {

    public AsyncGetLocationMBOSettingsSQLRequest(String requestTag, CredentialsManager credentialsMgr) {
        // The path and action URI are identical to the other SQL-style data requests, so the
        // choice of builder method in buildSoapMessage is what makes this request distinct from
        // them.
        super(requestTag,
                "/0_5/DataService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                credentialsMgr,
                SoapMessageBuilder.NullParam.instance()
        );
    }

    @Override
    protected GetLocationMBOSettingsResponse parseResponse(Reader reader)
            throws Exception {
        GetLocationMBOSettingsSQLResponseParser parser = GetLocationMBOSettingsSQLResponseParser.getParser();
        // Taking the base tag from the same parser instance keeps the extractor's starting element
        // and the parser's expectations in step.
        return XmlDataExtractor.extract(reader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.NullParam param) {
        return SoapMessageBuilder.buildGetLocationMBOSettingsSQLSoapMessage(creds);
    }
}
