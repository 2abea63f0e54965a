/*
 * Sends a referral with a POST to the business referral path. It names the recommending customer,
 * the recommended friend and the external location, and reads the reply as a generic response
 * through PKVGenericResponseFactory.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.weldaza.fma.model.PKVGenericResponse;
import com.weldaza.fma.server.api.json.factories.PKVGenericResponseFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsyncPerkvilleInviteRequest extends
		AsyncPerkvilleJsonServerRequestTask<PKVGenericResponse> {

	public AsyncPerkvilleInviteRequest(String tag, String senderEmail,
			String friendEmail, String locationID, String businessID,
			String password, String secret) {
		super(tag, password, secret, UriBuilder
				.buildRelativePKVInviteFriendUri(businessID), createParams(
				senderEmail, friendEmail, locationID));
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	/**
	 * friendEmail fills recommendee_email and senderEmail fills recommender_email. As with the
	 * other POST tasks, the pairs reach the URI query through the base constructor.
	 */
	private static List<NameValuePair> createParams(String senderEmail,
			String friendEmail, String locationID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("recommendee_email", friendEmail));
		params.add(new BasicNameValuePair("recommender_email", senderEmail));
		params.add(new BasicNameValuePair("external_location_id", locationID));
		return params;
	}

	@Override
	protected PKVGenericResponse parseResponse(JSONObject jsonObject) {
		return PKVGenericResponseFactory.getFactory().create(jsonObject);
	}
}
