/*
 * Looks up a client by a Facebook user id through the data service and parses the reply into a
 * ClientFacebookIDResponse. The id given to the constructor is the request parameter, and
 * buildSoapMessage places it in the message through SoapMessageBuilder.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.ClientFacebookIDResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.ClientFacebookIDResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncLoginWithFacebookRequest extends AsyncSoapServerRequestTask<String, ClientFacebookIDResponse>
{

	public AsyncLoginWithFacebookRequest(String tag, CredentialsManager credentialsManager,
			String facebookUsrID)
	{
		super(tag, "/0_5/DataService.asmx", 
		        "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
		        credentialsManager, facebookUsrID);
		// Passes false to the base task's throw-if-no-success setting, as the remove-from-class,
		// send-password and update-visits requests here also do.
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected ClientFacebookIDResponse parseResponse(Reader responseReader)
			throws Exception
	{
		final ClientFacebookIDResponseParser parser = ClientFacebookIDResponseParser.getParser();
		// The parser supplies its own base tag, so the extracted tag and the parser cannot drift
		// apart.
		return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			String param)
	{
		return SoapMessageBuilder.buildClientFacebookIDFunction(gymCredentials, param);
	}

}
