/*
 * Adds a customer to a business with a POST to its customer path, sending the email, first and
 * last name and external location id. The reply is parsed with PKVAddClientResponseFactory.
 * Overriding getMethod is what turns the base task's default GET into a POST.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.weldaza.fma.model.PKVAddClientResponse;
import com.weldaza.fma.server.api.json.factories.PKVAddClientResponseFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsyncPerkvilleAddClientRequest extends
		AsyncPerkvilleJsonServerRequestTask<PKVAddClientResponse> {

	public AsyncPerkvilleAddClientRequest(String tag, String email,
			String firstName, String lastName, String locationID,
			String businessId, String password, String secret) {
		super(tag, password, secret, UriBuilder
				.buildRelativePKVAddClientWithEmailUri(businessId), createParams(
				email, firstName, lastName, locationID));

	}

	@Override
	public String getMethod() {
		return "POST";
	}

	/**
	 * These pairs go to the base constructor as URI params, so they land in the query string built
	 * by buildFullUri and not in getParams, which still returns an empty list.
	 */
	private static List<NameValuePair> createParams(String email,
			String firstName, String lastName, String locationID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("first_name", firstName));
		params.add(new BasicNameValuePair("last_name", lastName));
		params.add(new BasicNameValuePair("external_location_id", locationID));
		return params;
	}

	@Override
	protected PKVAddClientResponse parseResponse(JSONObject jsonObject) {
		return PKVAddClientResponseFactory.getFactory().create(jsonObject);
	}
}
