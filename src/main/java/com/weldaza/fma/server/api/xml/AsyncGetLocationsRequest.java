/*
 * Lists the gym's locations through the site service, using the generic asynchronous SOAP task. No
 * parameters are needed: the message comes from the credentials only, and the reply is parsed into
 * a GetLocationsResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetLocationsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetLocationsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetLocationsResponse> {

    public AsyncGetLocationsRequest(String requestTag, CredentialsManager credentialsMgr) {
        // The site-service path and this action URI are passed to the superclass together with the
        // shared NullParam instance.
        super(requestTag,
                "/0_5/SiteService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetLocations",
                credentialsMgr,
                SoapMessageBuilder.NullParam.instance()
        );
    }

    @Override
    protected GetLocationsResponse parseResponse(Reader reader)
            throws Exception {
        // The base tag is a fixed literal here rather than read from the parser, so it has to be
        // kept equal to the result element the parser expects.
        return XmlDataExtractor.extract(reader, "GetLocationsResult", GetLocationsResponseParser.getParser());
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.NullParam param) {
        return SoapMessageBuilder.buildGetLocationsSoapMessage(creds);
    }
}
