/*
 * Redeems a perk for a customer with a POST to the business connection path. It asks for one unit
 * and for a voucher to be created, and parses the reply with PKVRedeemPointsResponseFactory.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.server.api.json.factories.PKVRedeemPointsResponseFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsyncPerkvilleRedeemPointsRequest extends
		AsyncPerkvilleJsonServerRequestTask<PKVRedeemPointsResponse> {

	public AsyncPerkvilleRedeemPointsRequest(String tag, String email,
			String perkID, String locationID, String businessId,
			String password, String secret) {
		super(tag, password, secret, UriBuilder
				.buildRelativePKVRedeemPointsUri(businessId),
				createParams(email, perkID, locationID));
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	/**
	 * quantity and create_voucher are fixed at "1" and "TRUE", so each call asks for a single
	 * unit; perkID arrives as a string and is passed through unchanged.
	 */
	private static List<NameValuePair> createParams(String email, String perkID,
			String locationID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("perk_id", perkID));
		params.add(new BasicNameValuePair("quantity", "1"));
		params.add(new BasicNameValuePair("create_voucher", "TRUE"));
		params.add(new BasicNameValuePair("external_location_id", locationID));
		return params;
	}

	@Override
	protected PKVRedeemPointsResponse parseResponse(JSONObject jsonObject) {
		return PKVRedeemPointsResponseFactory.getFactory().create(jsonObject);
	}
}
