/*
 * Searches for clients by first and last name through a server-side function on the remote data
 * service, parsed into a GetClientsMatchingNamesResponse. The constructor wraps both names in a
 * GetClientsMatchingNamesParam for the base task. buildSoapMessage builds the function call from
 * the credentials and names, and parseResponse extracts the element named by the parser's base
 * tag.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientsMatchingNamesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetClientsMatchingNamesRequest
        extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.GetClientsMatchingNamesParam, GetClientsMatchingNamesResponse> {

    public AsyncGetClientsMatchingNamesRequest(String tag,
                                               CredentialsManager gymCredentials, String firstName,
                                               String lastName) {
        // This uses the generic FunctionDataXml action, so the body that buildSoapMessage writes,
        // not the action, selects the name search.
        super(tag, "/0_5/DataService.asmx",
                "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
                gymCredentials, new SoapMessageBuilder.GetClientsMatchingNamesParam(
                firstName, lastName));
    }

    @Override
    protected GetClientsMatchingNamesResponse parseResponse(Reader responseReader)
            throws Exception {
        GetClientsMatchingNamesResponseParser parser = GetClientsMatchingNamesResponseParser
                .getParser();

        // Taking the tag and the parser from one object keeps the extracted element tied to this
        // parser.
        return XmlDataExtractor.extract(responseReader,
                parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClientsMatchingNamesParam param) {

        return SoapMessageBuilder.buildGetClientsMatchingNames(gymCredentials,
                param);
    }

}
