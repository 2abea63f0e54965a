/*
 * Removes one client from one class through the class service and parses the result into a
 * GetClassesResponse. The constructor bundles the client id, the class id and the late-cancel and
 * send-email flags into one RemoveClientFromClassParam. buildSoapMessage turns that param into the
 * message body.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.RemoveClientFromClassResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncRemoveClientFromClassRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.RemoveClientFromClassParam, GetClassesResponse>
{

	public AsyncRemoveClientFromClassRequest(String tag, CredentialsManager credentialsManager,
			String clientId, Integer classId, boolean lateCancel, boolean sendEmail)
	{
		super(tag, "/0_5/ClassService.asmx", 
		        "http://clients.mindbodyonline.com/api/0_5/RemoveClientsFromClasses",
		        credentialsManager,
		        new SoapMessageBuilder.RemoveClientFromClassParam(clientId, classId, lateCancel, sendEmail));
		
		// Passes false to the base task's throw-if-no-success setting for this call.
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected GetClassesResponse parseResponse(Reader responseReader) throws Exception
	{
		// The base tag is a literal here rather than taken from the parser, so it has to match the
		// result element that the server returns.
		return XmlDataExtractor.extract(responseReader, "RemoveClientsFromClassesResult", RemoveClientFromClassResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			SoapMessageBuilder.RemoveClientFromClassParam param)
	{
		return SoapMessageBuilder.buildRemoveClientFromClassSoapMessage(gymCredentials, param);
	}

}
