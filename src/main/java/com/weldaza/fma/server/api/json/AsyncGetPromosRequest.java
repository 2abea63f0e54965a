/*
 * Fetches the promos of one promo group within a gym, with both ids built into the relative URI
 * and no post data.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.model.Promo;
import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.factories.PromoFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.List;

import org.json.JSONObject;

public class AsyncGetPromosRequest extends AsyncSimpleJsonServerRequestTask<List<Promo>> {

	public AsyncGetPromosRequest(String tag, String gymId, long promoGroupID) {
		super(tag, UriBuilder.buildRelativePromosUri(gymId, promoGroupID), null);
	}

	@Override
	protected List<Promo> parseResponse(JSONObject response) {
		PromoFactory factory = PromoFactory.getFactory();
		// createList receives the whole response object, not an inner array, and builds the list
		// from it.
		return factory.createList(response);

	}
}
