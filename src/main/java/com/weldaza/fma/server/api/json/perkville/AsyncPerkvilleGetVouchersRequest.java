/*
 * Fetches the vouchers for one customer email at a business with a GET carrying expand=1, and
 * builds a PKVGetVouchersResponse through PKVGetVouchersResponseFactory. The email is a path
 * segment rather than a parameter, and the base task sends the request and checks for errors
 * before parsing.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.server.api.json.factories.PKVGetVouchersResponseFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsyncPerkvilleGetVouchersRequest extends
		AsyncPerkvilleJsonServerRequestTask<PKVGetVouchersResponse> {

	public AsyncPerkvilleGetVouchersRequest(String tag, String businessId,
			String email, String password, String secret) {
		super(tag, password, secret, UriBuilder
				.buildRelativePKVGetVouchersUri(businessId, email),
				getGetParams());
	}

	private static List<NameValuePair> getGetParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("expand", "1"));
		return params;
	}

	@Override
	protected PKVGetVouchersResponse parseResponse(JSONObject jsonObject) {
		return PKVGetVouchersResponseFactory.getFactory().create(jsonObject);
	}

}
