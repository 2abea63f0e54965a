/*
 * Fetches a client's schedule between two dates from the remote client service, parsed into the
 * same GetVisitsResponse type used for visits. The constructors wrap the client id and dates in a
 * GetVisitsParam for the base task. buildSoapMessage formats it, and parseResponse reads the
 * GetClientScheduleResult element with a schedule-specific parser.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientScheduleResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetClientScheduleRequest extends
		AsyncSoapServerRequestTask<SoapMessageBuilder.GetVisitsParam, GetVisitsResponse> {


	public AsyncGetClientScheduleRequest(String tag,
										 CredentialsManager gymCredentials, String clientId, Date date) {
		// Single-day form: the date is used as both the start and the end of the range.
		this(tag, gymCredentials, clientId, date, date);
	}

	public AsyncGetClientScheduleRequest(String tag,
			CredentialsManager gymCredentials, String clientId, Date fromDate,
			Date toDate) {
		// This three-value GetVisitsParam form carries no unpaid-only flag, unlike the one used
		// for client visits.
		super(tag, "/0_5/ClientService.asmx",
				"http://clients.mindbodyonline.com/api/0_5/GetClientSchedule",
				gymCredentials, new SoapMessageBuilder.GetVisitsParam(
						clientId, fromDate, toDate));
	}

	@Override
	protected GetVisitsResponse parseResponse(Reader responseReader)
			throws Exception {
		// The response type is GetVisitsResponse, but the reply is read with
		// GetClientScheduleResponseParser under the schedule result element.
		return XmlDataExtractor.extract(responseReader,
				"GetClientScheduleResult",
				GetClientScheduleResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			SoapMessageBuilder.GetVisitsParam param) {
		return SoapMessageBuilder.buildGetClientScheduleSoapMessage(
				gymCredentials, param);
	}

}
