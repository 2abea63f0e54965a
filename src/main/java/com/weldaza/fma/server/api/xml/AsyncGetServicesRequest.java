/*
 * Requests the gym's services from the sale service, optionally narrowed by one kind of filter.
 * Each constructor fills exactly one slot of GetServicesParam, in the order class ID, program IDs,
 * appointment, class schedule ID. The others stay null or 0, except that the no-argument param is
 * used for the unfiltered case. buildSoapMessage hands the param to the builder, and parseResponse
 * produces a GetServicesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetServicesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Request the services for a gym
 */
public class AsyncGetServicesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetServicesParam, GetServicesResponse> {

    /**
     * This overload fills only the classID slot.
     */
    public AsyncGetServicesRequest(String requestTag, CredentialsManager credentialsMgr, Integer classID) {
        super(requestTag,
                "/0_5/SaleService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetServices",
                credentialsMgr,
                new SoapMessageBuilder.GetServicesParam(classID, null, null, 0)
        );
    }
    /**
     * This overload fills only the program IDs slot, leaving the class ID null, the appointment
     * null and the schedule ID 0.
     */
    public AsyncGetServicesRequest(String requestTag, CredentialsManager credentialsMgr, String[] programIDsFilter) {
        super(requestTag,
                "/0_5/SaleService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetServices",
                credentialsMgr,
                new SoapMessageBuilder.GetServicesParam(null, programIDsFilter, null, 0)
        );
    }
    /**
     * Java picks between the Integer and int overloads with no boxing first. A literal such as new
     * AsyncGetServicesRequest(tag, mgr, 42) therefore reaches this constructor and sets
     * classScheduleID to 42, while Integer.valueOf(42) reaches the classID overload instead. A
     * bare null third argument matches several reference overloads and will not compile.
     */
    public AsyncGetServicesRequest(String requestTag, CredentialsManager credentialsMgr, int classScheduleID) {
        super(requestTag,
                "/0_5/SaleService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetServices",
                credentialsMgr,
                new SoapMessageBuilder.GetServicesParam(null, null, null, classScheduleID)
        );
    }
    /**
     * Only the appointment slot is set, and the schedule ID stays 0 as in the other filtered
     * forms.
     */
    public AsyncGetServicesRequest(String requestTag, CredentialsManager credentialsMgr, Appointment appt) {
        super(requestTag,
                "/0_5/SaleService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetServices",
                credentialsMgr,
                new SoapMessageBuilder.GetServicesParam(null, null, appt, 0)
        );
    }

    /**
     * The default GetServicesParam is used, so no filter slot is passed explicitly.
     */
    public AsyncGetServicesRequest(String requestTag, CredentialsManager credentialsMgr) {
        super(requestTag,
                "/0_5/SaleService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetServices",
                credentialsMgr,
                new SoapMessageBuilder.GetServicesParam()
        );
    }

    @Override
    protected GetServicesResponse parseResponse(Reader reader)
            throws Exception {
        GetServicesResponseParser parser = GetServicesResponseParser.getParser();
        // The tag and the parser come from one instance so that they stay consistent.
        return XmlDataExtractor.extract(reader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.GetServicesParam param) {
        return SoapMessageBuilder.buildGetServicesSoapMessage(creds, param);
    }
}
