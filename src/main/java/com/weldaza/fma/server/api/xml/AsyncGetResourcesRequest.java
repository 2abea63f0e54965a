/*
 * Requests resources from the site service for a time window and a session type. The start, the
 * end and the session type ID are packed into a GetResourcesParam, and the builder combines that
 * param with the credentials to make the message. The reply is parsed into a GetResourcesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetResourcesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetResourcesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetResourcesParam, GetResourcesResponse> {

    /**
     * sessionTypeID is a boxed Integer, so the constructor accepts null as well as a number. All
     * three values are fixed when the task is created.
     */
    public AsyncGetResourcesRequest(String requestTag, CredentialsManager credentialsMgr, Date startDateTime, Date endDateTime, Integer sessionTypeID) {
        super(requestTag,
                "/0_5/SiteService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetResources",
                credentialsMgr,
                new SoapMessageBuilder.GetResourcesParam(startDateTime, endDateTime, sessionTypeID)
        );
    }

    @Override
    protected GetResourcesResponse parseResponse(Reader reader)
            throws Exception {
        GetResourcesResponseParser parser = GetResourcesResponseParser.getParser();
        // One parser instance supplies both the tag and the element handling, which keeps them
        // consistent.
        return XmlDataExtractor.extract(reader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.GetResourcesParam param) {
        return SoapMessageBuilder.buildGetResourcesSoapMessage(creds, param);
    }
}
