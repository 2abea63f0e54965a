/*
 * Checks online capacity for one class through the data service and parses the reply into an
 * OnlineCapacityCheckResponse. The class id is the request parameter. This request leaves the
 * throw-if-no-success setting at the base task's default.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.OnlineCapacityCheckResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.OnlineCapacityCheckResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncOnlineCapacityCheckRequest extends AsyncSoapServerRequestTask<Integer, OnlineCapacityCheckResponse>
{

	/**
	 * classID comes before credentialsManager here, unlike the other request constructors in this
	 * package, so callers must keep this argument order.
	 */
	public AsyncOnlineCapacityCheckRequest(String tag, Integer classID,
			CredentialsManager credentialsManager)
	{
		super(tag, "/0_5/DataService.asmx", 
		        "http://clients.mindbodyonline.com/api/0_5/FunctionDataXml",
		        credentialsManager, classID);
	}

	@Override
	protected OnlineCapacityCheckResponse parseResponse(Reader responseReader)
			throws Exception
	{
		final OnlineCapacityCheckResponseParser parser = OnlineCapacityCheckResponseParser.getParser();
		// The shared parser supplies its own base tag for extraction.
		return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			Integer param)
	{
		return SoapMessageBuilder.buildDataFunctionOnlineCapacityCheckSoapMessage(gymCredentials, param);
	}

}
