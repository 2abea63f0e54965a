package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.AddClientsToEnrollmentsParam;
import com.weldaza.fma.server.api.xml.parsers.AddClientsToEnrollmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Represents an asynchronous network request that adds clients to enrollments
 */
public class AsyncAddClientsToEnrollmentsRequest extends AsyncSoapServerRequestTask<AddClientsToEnrollmentsParam, AddClientsToEnrollmentsResponse> {

	/**
	 * Adds the provided user to the provided enrollment
	 * @param tag the tag associated with this task
	 * @param cm the CredentialsManager to use for this request
	 * @param clientId the ID of the client
	 * @param classScheduleId the ID of the class schedule
	 * @param forwardDate the date from which the client is enrolled
	 * @param sendEmail whether an email should be sent to the client
	 */
	public AsyncAddClientsToEnrollmentsRequest(String tag, CredentialsManager cm, String clientId, Integer classScheduleId, Date forwardDate, boolean sendEmail) {
		// Delegates with waitlist set to false, so this form never puts the client on the waiting
		// list.
		this(tag, cm, clientId, classScheduleId, forwardDate, false, sendEmail);
	}

	/**
	 * Adds the provided user to the provided enrollment
	 * @param tag the tag associated with this task
	 * @param cm the CredentialsManager to use for this request
	 * @param clientId the ID of the client
	 * @param classScheduleId the ID of the class schedule
	 * @param forwardDate the date from which the client is enrolled
	 * @param waitlist whether they should be added to the waiting list
	 * @param sendEmail whether an email should be sent to the client
	 */
	public AsyncAddClientsToEnrollmentsRequest(String tag, CredentialsManager cm, String clientId, Integer classScheduleId, Date forwardDate, Boolean waitlist, boolean sendEmail) {
		// The waitlist flag is a boxed Boolean and is passed on as given, so it may be null; only
		// the other constructor fixes it to false.
		super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddClientsToEnrollments", cm, new AddClientsToEnrollmentsParam(clientId, classScheduleId, forwardDate, waitlist, sendEmail));
		// A response without success is returned for the caller to inspect rather than raised as
		// an exception.
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected AddClientsToEnrollmentsResponse parseResponse(Reader responseReader) throws Exception {
		// The parser is applied under the AddClientsToEnrollmentsResult element, which must match
		// the operation named in the SOAP action.
		return XmlDataExtractor.extract(responseReader, "AddClientsToEnrollmentsResult", AddClientsToEnrollmentsResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, AddClientsToEnrollmentsParam input) {
		return SoapMessageBuilder.buildAddClientsToEnrollmentsSoapMessage(gymCredentials, input);
	}
}
