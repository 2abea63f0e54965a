/*
 * Requests one page of push messages for a gym and device: the constructor folds gym id, device id
 * and page number into the relative URI, and parseResponse hands the whole JSON response to the
 * shared GetAndroidMessagesFactory.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.factories.GetAndroidMessagesFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import org.json.JSONObject;

public class AsyncGetAndroidMessagesRequest extends AsyncSimpleJsonServerRequestTask<GetAndroidMessagesResponse> {

	public AsyncGetAndroidMessagesRequest(String tag, String gymId, 
			String deviceid, int page) {
		// Null post data is passed, so every request value travels in the URI.
		super(tag, UriBuilder.buildRelativeGCMGetMessagesUri(gymId, deviceid, page), null);
	}

	@Override
	protected GetAndroidMessagesResponse parseResponse(JSONObject response) {
		GetAndroidMessagesFactory factory = GetAndroidMessagesFactory.getFactory();
		return factory.create(response);

	}
	
	
}
