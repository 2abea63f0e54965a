/*
 * Fetches one client's purchases over a date range from the client service. The client ID and both
 * dates are packed into a GetPurchasesParam, and the builder turns that param into the message.
 * The reply is parsed into a GetPurchasesResponse from the fixed result tag.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetPurchasesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetPurchasesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetPurchasesParam, GetPurchasesResponse> {

    public AsyncGetPurchasesRequest(String requestTag, CredentialsManager credentialsMgr, String clientId, Date fromDate) {
        // With a single date the range collapses to that date. For example, passing day D produces
        // GetPurchasesParam(clientId, D, D), so from and to are the same Date object.
        this(requestTag, credentialsMgr, clientId, fromDate, fromDate);
    }

    public AsyncGetPurchasesRequest(String requestTag, CredentialsManager credentialsMgr, String clientId, Date fromDate, Date toDate) {
        // The param object is built once here. It holds the Date references as passed, and
        // buildSoapMessage later receives it.
        super(requestTag,
                "/0_5/ClientService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/GetClientPurchases",
                credentialsMgr,
                new SoapMessageBuilder.GetPurchasesParam(clientId, fromDate, toDate)
        );
    }

    @Override
    protected GetPurchasesResponse parseResponse(Reader reader)
            throws Exception {
        // The literal result tag has to stay in line with what the purchases parser reads.
        return XmlDataExtractor.extract(reader, "GetClientPurchasesResult", GetPurchasesResponseParser.getParser());
    }

    @Override
    protected String buildSoapMessage(GymCredentials creds, SoapMessageBuilder.GetPurchasesParam param) {
        return SoapMessageBuilder.buildGetPurchasesSoapMessage(creds, param);
    }
}
