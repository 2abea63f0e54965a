/*
 * Requests staff from the staff service, starting from a given date. The date is held in a
 * GetStaffParam that buildSoapMessage passes as the filter. The reply is parsed into a
 * GetStaffResponse, starting at the fixed result tag.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetStaffResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetStaffRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetStaffParam, GetStaffResponse> {

    public AsyncGetStaffRequest(String requestTag, CredentialsManager credentialsMgr) {
        // new Date() captures the moment the task is constructed, not the moment it runs, so a
        // task created early and executed later still uses that earlier time.
        this(requestTag, credentialsMgr, new Date());
    }

    public AsyncGetStaffRequest(String requestTag, CredentialsManager credentialsMgr, Date startDate) {
        // The start date is stored in the param once, so later changes cannot reach a task that is
        // already built.
        super(requestTag,
                "/0_5/StaffService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetStaff",
                credentialsMgr,
                new SoapMessageBuilder.GetStaffParam(startDate)
        );
    }

    @Override
    protected GetStaffResponse parseResponse(Reader reader)
            throws Exception {
        // The literal tag must match the element the staff parser expects.
        return XmlDataExtractor.extract(reader, "GetStaffResult", GetStaffResponseParser.getParser());
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.GetStaffParam staffFilter) {
        return SoapMessageBuilder.buildGetStaffSoapMessage(creds, staffFilter);
    }
}
