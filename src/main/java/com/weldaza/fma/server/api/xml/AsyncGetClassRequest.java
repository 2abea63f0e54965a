package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.GetClassParam;
import com.weldaza.fma.server.api.xml.parsers.GetClassResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Represents an asynchronous request to get classes
 */
public class AsyncGetClassRequest extends AsyncSoapServerRequestTask<GetClassParam, GetClassResponse> {

	/**
	 * Constructor for a request that gets the classes for a particular ID
	 * @param tag the tag associated with this request
	 * @param cm the CredentialsManager to use for this request
	 * @param classID ID of the class for which info is being requested
	 * @param date date on which classes are being requested
	 */
	public AsyncGetClassRequest(String tag, CredentialsManager cm, Integer classID, Date date) {
		// The same date is passed as both start and end, which limits the query to that one date.
		this(tag, cm, classID, date, date);
	}

	/**
	 * Constructor for a request that gets the classes for a particular ID
	 * @param tag the tag associated with this request
	 * @param cm the CredentialsManager to use for this request
	 * @param classID ID of the class for which info is being requested
	 * @param start start date of the range in which classes are being requested
	 * @param end end date of the range in which classes are being requested
	 */
	public AsyncGetClassRequest(String tag, CredentialsManager cm, Integer classID, Date start, Date end) {
		// The operation is GetClasses, in the plural, so the result can hold more than one class
		// even for a single ID.
		super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClasses", cm, new GetClassParam(classID, start, end));
	}

	@Override
	protected GetClassResponse parseResponse(Reader responseReader) throws Exception {
		// The element name is GetClassesResult to match the GetClasses operation.
		return XmlDataExtractor.extract(responseReader, "GetClassesResult", GetClassResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, GetClassParam input) {
		return SoapMessageBuilder.buildGetClassSoapMessage(gymCredentials, input);
	}
}
