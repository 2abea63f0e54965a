/*
 * Sends one AddOrUpdateAppointments SOAP call to the appointment service, either to cancel an
 * existing appointment or to book a new one; the constructor chosen decides which. Both
 * constructors target the same endpoint and action and differ only in the parameter object they
 * build. buildSoapMessage turns the gym credentials and that stored object into the request body.
 * parseResponse reads the reply under the element named by the parser.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.AddOrUpdateAppointmentsParam;
import com.weldaza.fma.server.api.xml.parsers.AddOrUpdateAppointmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Represents an asynchronous request that adds or updates appointments
 */
public class AsyncAddOrUpdateAppointmentsRequest extends AsyncSoapServerRequestTask<AddOrUpdateAppointmentsParam, AddOrUpdateAppointmentsResponse> {

	/**
	 * Cancel form: the parameter object carries only the client, the appointment ID, the
	 * late-cancel flag and the email flag. isLateCancel is a boxed Boolean, so null can reach the
	 * parameter object.
	 */
	public AsyncAddOrUpdateAppointmentsRequest(String tag, CredentialsManager cm, String clientID, Integer appointmentId, Boolean isLateCancel, boolean sendEmail) {
		// cancel appointment
		super(tag, "/0_5/AppointmentService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddOrUpdateAppointments", cm, new AddOrUpdateAppointmentsParam(clientID, appointmentId, isLateCancel, sendEmail));
		// Both constructors pass false to the base class's no-success flag, as the client and
		// checkout requests also do.
		setThrowExceptionIfNoSuccess(false);
	}

	/**
	 * Booking form: staffID is a Long while the other IDs are Integer. No value is checked here,
	 * so nulls pass straight into the parameter object.
	 */
	public AsyncAddOrUpdateAppointmentsRequest(String tag, CredentialsManager cm, Integer locationID, String clientID, Long staffID, Integer resourceID, Integer sessionTypeID, Date startDateTime, String notes, boolean sendEmail) {
		// book appointment
		super(tag, "/0_5/AppointmentService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddOrUpdateAppointments", cm, new AddOrUpdateAppointmentsParam(locationID, clientID, staffID, resourceID, sessionTypeID, startDateTime, notes, sendEmail));
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected AddOrUpdateAppointmentsResponse parseResponse(Reader responseReader) throws Exception {
		AddOrUpdateAppointmentsResponseParser parser = AddOrUpdateAppointmentsResponseParser.getParser();
		// The element to extract comes from the parser's own base tag rather than a literal, so
		// the extraction and the parser always use the same element name.
		return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, AddOrUpdateAppointmentsParam input) {
		return SoapMessageBuilder.buildAddOrUpdateAppointmentsSoapMessage(gymCredentials, input);
	}
}
