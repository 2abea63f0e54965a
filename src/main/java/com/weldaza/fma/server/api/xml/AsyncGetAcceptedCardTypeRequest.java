/*
 * Asks the sale service which card types are accepted, through a GetAcceptedCardType SOAP call
 * that carries nothing but the gym credentials. The reply's GetAcceptedCardTypeResult element is
 * parsed into a GetAcceptedCardTypeResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetAcceptedCardTypeResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Represents an asynchronous network request that gets the accepted card types
 */
public class AsyncGetAcceptedCardTypeRequest extends AsyncSoapServerRequestTask<String, GetAcceptedCardTypeResponse> {

	public AsyncGetAcceptedCardTypeRequest(String tag, CredentialsManager cm) {
		// No parameter object is needed, so null is passed as input. The no-success flag is left
		// at the base class's default.
		super(tag, "/0_5/SaleService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetAcceptedCardType", cm, null);
	}

	@Override
	protected GetAcceptedCardTypeResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "GetAcceptedCardTypeResult", GetAcceptedCardTypeResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, String input) {
		// input is always null here and is ignored. Only the credentials shape the message.
		return SoapMessageBuilder.buildGetAcceptedCardTypeSoapMessage(gymCredentials);
	}
}
