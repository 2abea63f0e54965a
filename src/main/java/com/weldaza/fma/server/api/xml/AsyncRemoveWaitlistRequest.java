/*
 * Removes one waitlist entry, given by its id, through the class service and reads the reply as a
 * plain BaseMindBodyResponse. A SimpleReponseParser keyed to BASE_TAG parses the reply. The
 * throw-if-no-success setting stays at the base task's default.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.SimpleReponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncRemoveWaitlistRequest extends AsyncSoapServerRequestTask<String, BaseMindBodyResponse>
{
	/**
	 * Used both to build the parser and as the tag to extract, so the two always agree.
	 */
	private static final String BASE_TAG = "RemoveFromWaitlistResult";
	
	public AsyncRemoveWaitlistRequest(String tag, CredentialsManager credentialsManager,
			String waitlistEntryID)
	{
		super(tag, "/0_5/ClassService.asmx", 
		        "http://clients.mindbodyonline.com/api/0_5/RemoveFromWaitlist",
		        credentialsManager, waitlistEntryID);
	}

	@Override
	protected BaseMindBodyResponse parseResponse(Reader responseReader)
			throws Exception
	{
		// A fresh parser is made on each parse instead of being taken from a shared getParser()
		// instance.
		final SimpleReponseParser parser = new SimpleReponseParser(BASE_TAG);
		return XmlDataExtractor.extract(responseReader, BASE_TAG, parser);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			String param)
	{
		return SoapMessageBuilder.buildRemoveWaitlistSoapMessage(gymCredentials, param);
	}

}
