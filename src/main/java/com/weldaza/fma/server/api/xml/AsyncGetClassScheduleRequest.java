/*
 * Fetches class schedules from the class service for one schedule ID within a start and end date,
 * through a GetClassSchedules SOAP call. The reply's GetClassSchedulesResult element is parsed
 * into a GetClassScheduleResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.GetClassScheduleParam;
import com.weldaza.fma.server.api.xml.parsers.GetClassScheduleResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Represents an asynchronous request to get class schedules.
 */
public class AsyncGetClassScheduleRequest extends AsyncSoapServerRequestTask<GetClassScheduleParam, GetClassScheduleResponse> {

	public AsyncGetClassScheduleRequest(String tag, CredentialsManager cm, Integer classScheduleID, Date start, Date end) {
		// The action and the result element are plural while the class name is singular, so keep
		// the two strings matched to each other when editing. Only a range form exists; for one
		// day, pass the same Date as start and end.
		super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClassSchedules", cm, new GetClassScheduleParam(classScheduleID, start, end));
	}

	@Override
	protected GetClassScheduleResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetClassSchedulesResult", GetClassScheduleResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, GetClassScheduleParam input) {
		return SoapMessageBuilder.buildGetClassScheduleSoapMessage(gymCredentials, input);
	}
}
