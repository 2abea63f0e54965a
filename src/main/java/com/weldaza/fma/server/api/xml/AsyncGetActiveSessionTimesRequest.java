package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.GetActiveSessionTimesParam;
import com.weldaza.fma.server.api.xml.parsers.GetActiveSessionTimesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Represents an asynchronous request for active session times
 */
public class AsyncGetActiveSessionTimesRequest extends AsyncSoapServerRequestTask<GetActiveSessionTimesParam, GetActiveSessionTimesResponse> {

	/**
	 * Constructor for this request
	 * @param tag the tag associated with this request
	 * @param cm the CredentialsManager to use for this request
	 * @param sessionTypeID ID of the session type for which times are being requested
	 * @param date date on which times are being requested
	 */
	public AsyncGetActiveSessionTimesRequest(String tag, CredentialsManager cm, Integer sessionTypeID, Date date) {
		// A single date is used as both the start and end of the range, so times are asked for one
		// day only.
		this(tag, cm, sessionTypeID, date, date);
	}

	/**
	 * Constructor for this request
	 * @param tag the tag associated with this request
	 * @param cm the CredentialsManager to use for this request
	 * @param sessionTypeID ID of the session type for which times are being requested
	 * @param dateFrom start date of the range in which times are being requested
	 * @param dateTo end date of the range in which times are being requested
	 */
	public AsyncGetActiveSessionTimesRequest(String tag, CredentialsManager cm, Integer sessionTypeID, Date dateFrom, Date dateTo) {
		// The parent's default handling of unsuccessful responses is kept.
		super(tag, "/0_5/AppointmentService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetActiveSessionTimes", cm, new GetActiveSessionTimesParam(sessionTypeID, dateFrom, dateTo));
	}

	@Override
	protected GetActiveSessionTimesResponse parseResponse(Reader responseReader) throws Exception {
		// The result is read from GetActiveSessionTimesResult; this name must match the
		// GetActiveSessionTimes action.
		return XmlDataExtractor.extract(responseReader, "GetActiveSessionTimesResult", GetActiveSessionTimesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, GetActiveSessionTimesParam input) {
		return SoapMessageBuilder.buildGetActiveSessionTimesSoapMessage(gymCredentials, input);
	}
}
