/*
 * Requests the gym's programs through the site service. One boolean, the online-only flag, is
 * carried in a GetProgramsParam, and buildSoapMessage passes it with the credentials into the
 * builder. The reply is parsed into a GetProgramsResponse, starting at the fixed result tag.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetProgramsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Request the programs for a gym
 */
public class AsyncGetProgramsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetProgramsParam, GetProgramsResponse> {

    public AsyncGetProgramsRequest(String requestTag, CredentialsManager credentialsMgr) {
       // Omitting the flag means onlineOnly is true, so new AsyncGetProgramsRequest(tag, mgr)
       // behaves exactly like passing true.
       this(requestTag, credentialsMgr, true);
    }

    public AsyncGetProgramsRequest(String requestTag, CredentialsManager credentialsMgr, boolean onlineOnly) {
        // The parameter object is created once per task, so the flag cannot change after
        // construction.
        super(requestTag,
                "/0_5/SiteService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetPrograms",
                credentialsMgr,
                new SoapMessageBuilder.GetProgramsParam(onlineOnly)
        );
    }

    @Override
    protected GetProgramsResponse parseResponse(Reader reader)
            throws Exception {
        // The literal result tag must match the element the programs parser reads from.
        return XmlDataExtractor.extract(reader, "GetProgramsResult", GetProgramsResponseParser.getParser());
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.GetProgramsParam param) {
        return SoapMessageBuilder.buildGetProgramsSoapMessage(creds, param);
    }
}
