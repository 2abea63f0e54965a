/*
 * Fetches the visits of one class from the remote class service as a GetClassVisitsResponse. The
 * constructor fixes the service path and SOAP action and hands the class id to the base task.
 * buildSoapMessage turns the credentials and that id into the request body, and parseResponse
 * reads the reply.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassVisitsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClassVisitsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetClassVisitsRequest extends
		AsyncSoapServerRequestTask<Integer, GetClassVisitsResponse> {

	public AsyncGetClassVisitsRequest(String tag,
			CredentialsManager gymCredentials, Integer classId) {
		super(tag, "/0_5/ClassService.asmx",
				"http://clients.mindbodyonline.com/api/0_5/GetClassVisits",
				gymCredentials, classId);
	}

	@Override
	protected GetClassVisitsResponse parseResponse(Reader responseReader)
			throws Exception {
		// Only the content under the GetClassVisitsResult element is given to the parser, so this
		// name has to match the reply's result element.
		return XmlDataExtractor.extract(responseReader, "GetClassVisitsResult",
				GetClassVisitsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			Integer param) {
		return SoapMessageBuilder.buildGetClassVisitsSoapMessage(
				gymCredentials, param);
	}

}
