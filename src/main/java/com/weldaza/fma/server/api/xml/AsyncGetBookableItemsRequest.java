/*
 * Queries the appointment service, through a GetBookableItems SOAP call, for items that can be
 * booked for one session type within a date range. The constructor packs the three values into a
 * parameter object, buildSoapMessage joins it with the gym credentials, and parseResponse reads
 * the GetBookableItemsResult element.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.GetBookableItemsParam;
import com.weldaza.fma.server.api.xml.parsers.GetBookableItemsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Represents an asynchronous request for bookable items
 */
public class AsyncGetBookableItemsRequest extends AsyncSoapServerRequestTask<GetBookableItemsParam, GetBookableItemsResponse> {

	/**
	 * Unlike the session-time and class requests, there is no single-date form. To ask for one
	 * day, pass the same Date as both start and end. No argument is checked here.
	 */
	public AsyncGetBookableItemsRequest(String tag, CredentialsManager cm, Integer sessionTypeID, Date startDate, Date endDate) {
		super(tag, "/0_5/AppointmentService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetBookableItems", cm, new GetBookableItemsParam(sessionTypeID, startDate, endDate));
	}

	@Override
	protected GetBookableItemsResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetBookableItemsResult", GetBookableItemsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, GetBookableItemsParam input) {
		return SoapMessageBuilder.buildGetBookableItemsSoapMessage(gymCredentials, input);
	}
}
