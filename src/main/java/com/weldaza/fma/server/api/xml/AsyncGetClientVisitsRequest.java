/*
 * Fetches a client's visits in a date range from the remote client service as a GetVisitsResponse.
 * Three constructors chain into one: a single date becomes a range from that date to itself, and a
 * range given without a flag gets showUnpaidOnly false. The last constructor puts the client id,
 * dates and flag into a GetVisitsParam for the base task. buildSoapMessage formats it, and
 * parseResponse reads GetClientVisitsResult.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetVisitsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetClientVisitsRequest extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.GetVisitsParam, GetVisitsResponse> {

    public AsyncGetClientVisitsRequest(String tag,
                                       CredentialsManager gymCredentials, String clientId, Date date) {
        // Example: passing one date d yields fromDate d, toDate d and showUnpaidOnly false after
        // both chained calls.
        this(tag, gymCredentials, clientId, date, date);
    }

    public AsyncGetClientVisitsRequest(String tag,
                                       CredentialsManager gymCredentials, String clientId, Date fromDate,
                                       Date toDate) {
        this(tag, gymCredentials, clientId, fromDate, toDate, false);
    }

    public AsyncGetClientVisitsRequest(String tag,
                                       CredentialsManager gymCredentials, String clientId, Date fromDate,
                                       Date toDate, boolean showUnpaidOnly) {
        // Only this constructor calls super, so the service path and SOAP action are set in one
        // place for all three constructors.
        super(tag, "/0_5/ClientService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetClientVisits",
                gymCredentials, new SoapMessageBuilder.GetVisitsParam(
                clientId, fromDate, toDate, showUnpaidOnly));
    }

    @Override
    protected GetVisitsResponse parseResponse(Reader responseReader)
            throws Exception {
        // This uses the visits parser, unlike the schedule request that shares this response type.
        return XmlDataExtractor.extract(responseReader,
                "GetClientVisitsResult",
                GetVisitsResponseParser.getParser());
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetVisitsParam param) {
        return SoapMessageBuilder.buildGetClientVisitsSoapMessage(
                gymCredentials, param);
    }

}
