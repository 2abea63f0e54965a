package com.weldaza.fma.server.api.json;

import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Registers a device for push messages for one gym and client, resolving to the server's success
 * flag.
 */
public class AsyncGcmRegisterDeviceRequest extends
		AsyncSimpleJsonServerRequestTask<Boolean> {

	/**
	 * The body must carry the gym_id, clientidmbo and device_id pairs that the factory method
	 * adds.
	 */
	public AsyncGcmRegisterDeviceRequest(String tag, List<NameValuePair> postData) {
		super(tag, UriBuilder.buildRelativeGCMRegisterDeviceUri(), postData);
	}
	
	/**
	 * get a request object ready to be used for a GCM device registration action 
	 * @param tag The tag you provide to identify the result in onResult
	 * @param gymId The unique identifier of the gym that requires push notifications
	 * @param clientID The client id of the user that is currently logged in
	 * @param deviceID The device identifier
	 * @return an initialized request object
	 */
	public static AsyncGcmRegisterDeviceRequest getAsyncGcmRegisterDeviceRequest(
			String tag, final String gymId, final String clientID, final String deviceID) {
		//parameters list for executing the request
		List<NameValuePair> postData = new ArrayList<NameValuePair>(); 
		//Add the gym id to the post data
		NameValuePair gymIDParam = new NameValuePair() {
			@Override
			public String getValue() {
				return gymId;
			}
			
			@Override
			public String getName() {
				// These field names are the keys the server reads, so renaming them changes the
				// request contract.
				return "gym_id";
			}
		};
		postData.add(gymIDParam);
		//Add the client id to the post data
		NameValuePair clientIDParam = new NameValuePair() {
			@Override
			public String getValue() {
				return clientID;
			}
			
			@Override
			public String getName() {
				// The client id travels under the key clientidmbo, not client_id.
				return "clientidmbo";
			}
		};
		// The pairs are added in the order gym, client, device, which is the order they appear in
		// the posted body.
		postData.add(clientIDParam);
		//Add the device id to the post data
		NameValuePair deviceIDParam = new NameValuePair() {
			@Override
			public String getValue() {
				return deviceID;
			}
			
			@Override
			public String getName() {
				return "device_id";
			}
		};
		postData.add(deviceIDParam);
		// Each value is captured by its anonymous pair, so a null argument is sent as whatever the
		// base task does with a null value.
		return new AsyncGcmRegisterDeviceRequest(tag, postData);
	}

	@Override
	protected Boolean parseResponse(JSONObject response) {
		// Only the success field decides the result; registration details in the response are not
		// read.
		return JsonUtil.optBoolean(response, "success");
	}

}
