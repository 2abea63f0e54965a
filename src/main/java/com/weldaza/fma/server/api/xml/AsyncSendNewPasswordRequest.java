/*
 * Asks the client service to send a user a new password and reads the reply as a
 * BaseMindBodyResponse through a SimpleReponseParser keyed to BASE_TAG. The constructor's String
 * param is the request parameter, and buildSoapMessage writes it into the message through
 * SoapMessageBuilder.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.SimpleReponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncSendNewPasswordRequest extends AsyncSoapServerRequestTask<String, BaseMindBodyResponse>
{
	private static final String BASE_TAG = "SendUserNewPasswordResult";

	public AsyncSendNewPasswordRequest(String tag, CredentialsManager credentialsManager, String param)
	{
		super(tag, "/0_5/ClientService.asmx", 
		        "http://clients.mindbodyonline.com/api/0_5/SendUserNewPassword",
		        credentialsManager, param);
		
		// Passes false to the throw-if-no-success setting, unlike AsyncRemoveWaitlistRequest,
		// which shares the same parse pattern but keeps the default.
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected BaseMindBodyResponse parseResponse(Reader responseReader) throws Exception
	{
		// The same BASE_TAG keys the parser and the extraction, so they always match.
		final SimpleReponseParser parser = new SimpleReponseParser(BASE_TAG);
		return XmlDataExtractor.extract(responseReader, BASE_TAG, parser);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			String param)
	{
		return SoapMessageBuilder.buildSendNewPasswordSoapMessage(gymCredentials, param);
	}

}
