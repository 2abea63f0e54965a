/*
 * Updates one client visit, identified by a Long visit id, through the class service and parses
 * the reply into an UpdateClientVisitsResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.UpdateClientVisitsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncUpdateClientVisitsRequest extends AsyncSoapServerRequestTask<Long, UpdateClientVisitsResponse>
{

	public AsyncUpdateClientVisitsRequest(String tag, CredentialsManager credentialsManager, Long visitId)
	{
		super(tag, "/0_5/ClassService.asmx", 
		        "http://clients.mindbodyonline.com/api/0_5/UpdateClientVisits",
		        credentialsManager, visitId);
		
		// Calling through super always reaches the base task's implementation, even if this class
		// overrode the method. The call passes false, as the sibling requests that turn this
		// setting off also do.
		super.setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected UpdateClientVisitsResponse parseResponse(Reader responseReader) throws Exception
	{
		// The literal tag must match the result element that the server returns, because it is not
		// taken from the parser.
		return XmlDataExtractor.extract(responseReader, "UpdateClientVisitsResult", UpdateClientVisitsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			Long param)
	{
		return SoapMessageBuilder.buildUpdateClientVisitsSoapMessage(gymCredentials, param);
	}
}
