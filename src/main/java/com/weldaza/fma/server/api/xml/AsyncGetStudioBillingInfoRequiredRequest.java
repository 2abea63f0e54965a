/*
 * Asks the data service whether studio billing info is required and parses the SOAP reply into a
 * GetStudioBillingInfoRequiredResponse. The constructor fixes the service path and SOAP action.
 * buildSoapMessage and parseResponse are the two hooks this class supplies to the base task.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetStudioBillingInfoRequiredResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetStudioBillingInfoRequiredRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetStudioBillingInfoRequiredResponse> {

    public AsyncGetStudioBillingInfoRequiredRequest(String tag, CredentialsManager credentialsManager) {
        // The request needs nothing beyond the gym credentials, so the shared NullParam instance
        // fills the parameter slot.
        super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml", credentialsManager,
                SoapMessageBuilder.NullParam.instance());
    }

    @Override
    protected GetStudioBillingInfoRequiredResponse parseResponse(Reader responseReader)
            throws Exception {
        GetStudioBillingInfoRequiredResponseParser parser = GetStudioBillingInfoRequiredResponseParser.getParser();
        // The parser supplies its own base tag, so the extracted tag and the parser always agree.
        return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.NullParam param) {
        // The NullParam argument is ignored, because only the credentials shape this message.
        return SoapMessageBuilder.buildGetStudioBillingInfoRequired(gymCredentials);
    }

}
