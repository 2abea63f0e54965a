/*
 * Fetches a customer's point balance with a GET on the business connection path for the given
 * email, adding expand=1 to the query string, and builds the result with GetPKVBalanceFactory. The
 * shared base task sends the request and checks the reply for an error before parseResponse runs.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.server.api.json.factories.GetPKVBalanceFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsyncGetPKVBalanceRequest extends
		AsyncPerkvilleJsonServerRequestTask<GetBalanceResponse> {

	public AsyncGetPKVBalanceRequest(String tag, String businessId,
			String email, String password, String secret) {

		super(tag, password, secret, UriBuilder
				.buildRelativeGetBalanceWithEmailUri(businessId, email),
				getGetParams());
	}

	private static List<NameValuePair> getGetParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The base constructor puts this pair into the URI query string; the separate parameter
		// list from getParams stays empty.
		params.add(new BasicNameValuePair("expand", "1"));

		return params;
	}

	@Override
	protected GetBalanceResponse parseResponse(JSONObject jsonObject) {
		return GetPKVBalanceFactory.getFactory().create(jsonObject);
	}

}
