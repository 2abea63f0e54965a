/*
 * Lists a business's perks with a GET filtered by perk_status=ACTIVE and expand=1, and turns the
 * reply into a PKVGetPerksResponse through GetPerksFactory. Both pairs travel in the query string
 * that the base constructor builds; the base task handles sending, timing and error checks.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.server.api.json.factories.GetPerksFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsyncGetPerksRequest extends AsyncPerkvilleJsonServerRequestTask<PKVGetPerksResponse> {

	public AsyncGetPerksRequest(String tag, String businessId, String password, String secret) {
		super(tag, password, secret, UriBuilder.buildRelativeGetPerksUri(businessId), getGetParams());
    }
	
	private static List<NameValuePair> getGetParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("perk_status", "ACTIVE"));
		params.add(new BasicNameValuePair("expand", "1"));
		
        return params;
	}
	
	@Override
	protected PKVGetPerksResponse parseResponse(JSONObject jsonObject) {
		return GetPerksFactory.getFactory().create(jsonObject);
	}
	
}
