package com.weldaza.fma.server.api.json;

import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Removes a device's push registration for one gym, resolving to the server's success flag.
 */
public class AsyncGcmUnRegisterDeviceRequest extends
		AsyncSimpleJsonServerRequestTask<Boolean> {

	public AsyncGcmUnRegisterDeviceRequest(String tag, List<NameValuePair> postData) {
		// The body needs the gym_id and device_id pairs from the factory method; no client id is
		// sent on unregister.
		super(tag, UriBuilder.buildRelativeGCMUnRegisterDeviceUri(), postData);
	}
	
	/**
	 * get a request object ready to be used for a GCM device unregistration action 
	 * @param tag The tag you provide to identify the result in onResult
	 * @param gymId The unique identifier of the gym that requires push notifications
	 * @param deviceID The device identifier
	 * @return an initialized request object
	 */
	public static AsyncGcmUnRegisterDeviceRequest getAsyncGcmUnRegisterDeviceRequest(
			String tag, final String gymId, final String deviceID) {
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
				return "gym_id";
			}
		};
		// Field names must match the ones used at registration so the server can find the same
		// device record.
		postData.add(gymIDParam);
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
		// The arguments are captured by reference in the anonymous pairs rather than validated
		// here.
		return new AsyncGcmUnRegisterDeviceRequest(tag, postData);
	}

	@Override
	protected Boolean parseResponse(JSONObject response) {
		// The result is taken from the success field only.
		return JsonUtil.optBoolean(response, "success");
	}

}
