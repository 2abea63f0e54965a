package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.AddClientsToClassesParam;
import com.weldaza.fma.server.api.xml.parsers.AddClientsToClassesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Represents an asynchronous network request that adds clients to classes
 */
public class AsyncAddClientsToClassesRequest extends AsyncSoapServerRequestTask<AddClientsToClassesParam, AddClientsToClassesResponse> {

	/**
	 * Constructor for one client added to the given classes
	 * @param tag the tag associated with this task
	 * @param cm the CredentialsManager to use for this request
	 * @param clientId the ID of the client
	 * @param classIds the IDs of the classes
	 * @param isWaitList whether the client should be added to the waiting list
	 * @param sendEmail whether an email should be sent to the client
	 */
	public AsyncAddClientsToClassesRequest(String tag, CredentialsManager cm, String clientId, Integer[] classIds, boolean isWaitList, boolean sendEmail) {
		// The endpoint path and SOAP action must name the same operation; the result is read from
		// the AddClientsToClassesResult element, so changing one without the others breaks
		// parsing.
		super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddClientsToClasses", cm, new AddClientsToClassesParam(clientId, classIds, isWaitList, sendEmail));
		// A response without success is handed to the caller as a parsed result instead of being
		// thrown, so callers must check the response themselves.
		setThrowExceptionIfNoSuccess(false);
		
		// The null check runs only after super has already built the parameter object, so a null
		// clientId is rejected before the task can be run but not before construction work is
		// done.
		if (clientId == null) {
			throw new IllegalArgumentException("The clientId can not be null.");
		}
	}

	/**
	 * Convenience form that never puts the client on the waiting list.
	 */
	public AsyncAddClientsToClassesRequest(String tag, CredentialsManager cm, String clientId, Integer[] classIds, boolean sendEmail) {
		this(tag, cm, clientId, classIds, false, sendEmail);
	}

	@Override
	protected AddClientsToClassesResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "AddClientsToClassesResult", AddClientsToClassesResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, AddClientsToClassesParam input) {
		return SoapMessageBuilder.buildAddClientsToClassesSoapMessage(gymCredentials, input);
	}
}
