/*
 * Base task for the JSON API calls in this package. The constructor turns a relative path and its
 * parameters into a full URI under ApplicationConstants.PKV_API_URI and keeps the API password and
 * secret. executeServerRequest sends that URI through HttpUtil with the subclass's method, checks
 * the reply for an error, then gives the JSON to the subclass's parseResponse.
 */
package com.weldaza.fma.server.api.json.perkville;

import android.os.SystemClock;
import android.util.Log;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class AsyncPerkvilleJsonServerRequestTask<R> extends
		AsyncServerRequestTask<String, R> {

	private static final String TAG = AsyncPerkvilleJsonServerRequestTask.class
			.getSimpleName();

	private String apiPassword;

	private String apiSecret;

	public AsyncPerkvilleJsonServerRequestTask(String tag, String apiPassword,
			String apiSecret, String relativeApiMethodUri,
			List<NameValuePair> uriParams, boolean cacheEnable) {
		super(tag, buildFullUri(relativeApiMethodUri, uriParams), cacheEnable);
		this.apiPassword = apiPassword;
		this.apiSecret = apiSecret;
	}

	public AsyncPerkvilleJsonServerRequestTask(String tag, String password,
			String secret, String relativeApiMethodUri,
			List<NameValuePair> uriParams) {
		// The short constructor passes false for cacheEnable.
		this(tag, password, secret, relativeApiMethodUri, uriParams,
				false);
	}

	/**
	 * Subclasses override this to return POST; the parameters given to the constructor stay in the
	 * URI either way.
	 */
	public String getMethod() {
		return "GET";
	}

	/**
	 * Returns a new empty list on each call, and none of the tasks here override it, so HttpUtil
	 * receives no separate parameters.
	 */
	public List<NameValuePair> getParams() {
		return new ArrayList<NameValuePair>();
	}

	@Override
	protected R executeServerRequest(String uri) throws Exception {
		// uptimeMillis is monotonic, so the logged duration isn't skewed by wall-clock changes.
		long initialTime = SystemClock.uptimeMillis();
		JSONObject jsonObject = HttpUtil
				.executeHttpGetJSONObjectRequest(uri, getMethod(), getParams(),
						apiPassword, apiSecret);
		// Must come before parseResponse: if it throws, parsing is skipped and the exception
		// propagates out of executeServerRequest.
		JsonUtil.throwExceptionIfError(jsonObject);
		R response = parseResponse(jsonObject);

		Log.d(TAG, "request completed in "
				+ (SystemClock.uptimeMillis() - initialTime)
				+ " millisec, uri= " + uri);
		if (LogConstants.DEBUG_PARSER) {
			Log.d(TAG, "parsed response= " + response);
		}

		return response;
	}

	private static String buildFullUri(String realtiveApiMethodUri,
			List<NameValuePair> uriParams) {
		List<NameValuePair> params = uriParams;
		// A null list is swapped for an empty one so HttpUtil.buildFullUri is always given a list.
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		return HttpUtil.buildFullUri(ApplicationConstants.PKV_API_URI,
				realtiveApiMethodUri, params);
	}

	protected abstract R parseResponse(JSONObject jsonObject);
}
