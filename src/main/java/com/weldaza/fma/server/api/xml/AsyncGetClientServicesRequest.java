/*
 * Fetches a client's services from the remote client service as a GetClientServicesResponse. The
 * single constructor packs the client id, a date range, the program and session type id arrays and
 * an active-only flag into a GetClientServicesParam for the base task. buildSoapMessage turns it
 * into the request body, and parseResponse reads the GetClientServicesResult element.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientServicesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetClientServicesRequest
		extends
		AsyncSoapServerRequestTask<SoapMessageBuilder.GetClientServicesParam, GetClientServicesResponse> {

	public AsyncGetClientServicesRequest(String tag,
			CredentialsManager gymCredentials, String clientID, Date startDate,
			Date endDate, int[] programIDs, int[] sessionTypeIDs,
			boolean showActiveOnly) {
		// Every filter is fixed at construction; this class has no setter to change them later.
		super(
				tag,
				"/0_5/ClientService.asmx",
				"http://clients.mindbodyonline.com/api/0_5/GetClientServices",
				gymCredentials,
				new SoapMessageBuilder.GetClientServicesParam(
						clientID, startDate, endDate, programIDs,
						sessionTypeIDs, showActiveOnly));
	}

	@Override
	protected GetClientServicesResponse parseResponse(Reader responseReader)
			throws Exception {
		// The reply is read under GetClientServicesResult with the services parser, and any
		// extraction exception propagates to the caller of parseResponse.
		return XmlDataExtractor.extract(responseReader,
				"GetClientServicesResult",
				GetClientServicesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			SoapMessageBuilder.GetClientServicesParam param) {
		return SoapMessageBuilder.buildGetClientServicesSoapMessage(
				gymCredentials, param);
	}

}
