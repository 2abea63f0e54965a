/*
 * Fetches the gym's liability information by plugging into the generic asynchronous SOAP task. The
 * constructor fixes the data-service path, the action URI and an empty parameter. buildSoapMessage
 * writes the request body from the credentials alone, and parseResponse turns the reply stream
 * into a GetLiabilityInfoResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetLiabilityInfoSQLResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetLiabilityInfoSQLRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetLiabilityInfoResponse> {

    public AsyncGetLiabilityInfoSQLRequest(String requestTag, CredentialsManager credentialsMgr) {
        // The same path and action URI are shared with the other SQL-style data requests in this
        // package, so the SoapMessageBuilder method called in buildSoapMessage is the only thing
        // that sets which query runs.
        super(requestTag,
                "/0_5/DataService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                credentialsMgr,
                SoapMessageBuilder.NullParam.instance()
        );
    }

    @Override
    protected GetLiabilityInfoResponse parseResponse(Reader reader)
            throws Exception {
        GetLiabilityInfoSQLResponseParser parser = GetLiabilityInfoSQLResponseParser.getParser();
        // The parser is fetched once, so the base tag handed to the extractor and the parser that
        // reads beneath it always come from the same object.
        return XmlDataExtractor.extract(reader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.NullParam param) {
        // The NullParam argument is ignored here, because the message depends only on the
        // credentials.
        return SoapMessageBuilder.buildGetLiabilityInfoSQLSoapMessage(creds);
    }
}
