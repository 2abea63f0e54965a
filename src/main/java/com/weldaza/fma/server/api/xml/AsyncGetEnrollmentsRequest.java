/*
 * Fetches enrollments from the remote class service as a GetEnrollmentsResponse. Two constructors
 * build a GetEnrollmentsParam from a start date, either alone or with a program id string, and
 * hand it to the base task. buildSoapMessage formats it with the credentials, and parseResponse
 * reads the GetEnrollmentsResult element.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetEnrollmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetEnrollmentsRequest
        extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse> {


    public AsyncGetEnrollmentsRequest(String tag,
                                      CredentialsManager gymCredentials, Date fromDate) {
        // Only a start date is given here; no end date or program filter is passed.
        super(tag, "/0_5/ClassService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetEnrollments",
                gymCredentials, new SoapMessageBuilder.GetEnrollmentsParam(fromDate));
    }

    public AsyncGetEnrollmentsRequest(String tag,
                                      CredentialsManager gymCredentials, Date fromDate,
                                      String programIDs) {
        // This has the same path and action as the first constructor. The only difference is the
        // program id string added to the parameter.
        super(tag, "/0_5/ClassService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetEnrollments",
                gymCredentials, new SoapMessageBuilder.GetEnrollmentsParam(fromDate, programIDs));
    }


    @Override
    protected GetEnrollmentsResponse parseResponse(Reader responseReader)
            throws Exception {
        // Both constructors share this parse path, so the reply is read the same way whatever
        // filter was sent.
        return XmlDataExtractor.extract(responseReader,
                "GetEnrollmentsResult", GetEnrollmentsResponseParser.getParser());
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetEnrollmentsParam param) {
        return SoapMessageBuilder.buildGetEnrollmentsSoapMessage(gymCredentials,
                param);
    }
}
