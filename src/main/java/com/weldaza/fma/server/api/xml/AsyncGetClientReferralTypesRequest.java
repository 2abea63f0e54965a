/*
 * Fetches the client referral types from the remote client service as a
 * GetClientReferralTypesResponse. No input is needed, so the constructor passes the shared
 * NullParam instance. buildSoapMessage builds the body from the credentials only, and
 * parseResponse extracts the element named by the parser's own base tag.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientReferralTypesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncGetClientReferralTypesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetClientReferralTypesResponse> {

	public AsyncGetClientReferralTypesRequest(String tag, CredentialsManager gymCredentials) {
		super(tag, "/0_5/ClientService.asmx",
				"http://clients.mindbodyonline.com/api/0_5/GetClientReferralTypes",
				gymCredentials, SoapMessageBuilder.NullParam.instance());
	}
	
	@Override
	protected GetClientReferralTypesResponse parseResponse(Reader responseReader)
			throws Exception {
		GetClientReferralTypesResponseParser parser = GetClientReferralTypesResponseParser.getParser();
		
		// The tag and the parser come from the same parser object, so the extracted element always
		// matches the parser in use.
		return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			SoapMessageBuilder.NullParam param) {
		// The param argument is never read; only the credentials shape the message.
		return SoapMessageBuilder.buildGetClientReferralTypesSoapMessage(gymCredentials);
	}

}
