/*
 * Sends an AddOrUpdateClients SOAP call to the client service with one Client and a map of extra
 * signup fields, then parses the reply into an AddOrUpdateClientResponse. The two values are
 * wrapped in a parameter object at construction, and buildSoapMessage later combines that object
 * with the gym credentials.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.AddOrUpdateClientParam;
import com.weldaza.fma.server.api.xml.parsers.AddOrUpdateClientResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Map;

/**
 * Represents an asynchronous network request that adds or updates a Client on the MindBody servers
 */
public class AsyncAddOrUpdateClientRequest extends AsyncSoapServerRequestTask<AddOrUpdateClientParam, AddOrUpdateClientResponse> {

	public AsyncAddOrUpdateClientRequest(String tag, CredentialsManager cm, Client client, Map<String, String> signupData) {
		// The action name is plural, but only a single client is wrapped. client and signupData
		// are handed over unchecked, so null is not rejected here.
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddOrUpdateClients", cm, new AddOrUpdateClientParam(client, signupData));
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected AddOrUpdateClientResponse parseResponse(Reader responseReader) throws Exception {
		AddOrUpdateClientResponseParser parser = AddOrUpdateClientResponseParser.getParser();
		// The result element is taken from the parser's base tag, so it cannot drift apart from
		// what the parser expects.
		return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, AddOrUpdateClientParam input) {
		return SoapMessageBuilder.buildAddOrUpdateClientSoapMessage(gymCredentials, input);
	}
}
