/*
 * Checks a username and password against the client service and parses the reply into a
 * ValidateLoginResponse. Both constructors end in the same base call, and the first one only wraps
 * the two strings in a ValidateLoginParam. The throw-if-no-success setting stays at the base
 * task's default.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.ValidateLoginResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncValidateLoginRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.ValidateLoginParam, ValidateLoginResponse>
{

	public AsyncValidateLoginRequest(String tag, CredentialsManager credentialsManager,
			String username, String password)
	{
		// Delegating keeps the service path and SOAP action in a single constructor.
		this(tag, credentialsManager, new SoapMessageBuilder.ValidateLoginParam(username, password));
	}
	
	public AsyncValidateLoginRequest(String tag, CredentialsManager credentialsManager,
			SoapMessageBuilder.ValidateLoginParam param)
	{
		super(tag, "/0_5/ClientService.asmx", 
		        "http://clients.mindbodyonline.com/api/0_5/ValidateLogin",
		        credentialsManager, param);
	}

	@Override
	protected ValidateLoginResponse parseResponse(Reader responseReader) throws Exception
	{
		// The literal tag is passed to the extractor alongside the shared parser, so it must match
		// the server's result element.
		return XmlDataExtractor.extract(responseReader, "ValidateLoginResult", ValidateLoginResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			SoapMessageBuilder.ValidateLoginParam param)
	{
		// Builds the message body from the username and password held in the ValidateLoginParam.
		return SoapMessageBuilder.buildValidateLoginSoapMessage(gymCredentials, param);
	}

}
