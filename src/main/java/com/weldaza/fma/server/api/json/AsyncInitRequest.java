/*
 * Runs the start-up sequence as one background task: it checks that the user is enabled, then
 * loads the user's gyms, and only when exactly one gym comes back does it load that gym's details.
 * The outcome becomes an InitResponse status. The CredentialsManager is configured once per
 * completed run, with the single gym's details or with null. Each step builds its own absolute
 * URI, calls HttpUtil and runs JsonUtil's error check, and any exception propagates out of
 * executeServerRequest.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitRequestParams;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.factories.GymFactory;
import com.weldaza.fma.server.api.json.factories.GymInfoFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;
import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.JsonUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async init request
 */
public class AsyncInitRequest extends AsyncServerRequestTask<InitRequestParams, InitResponse> {
	/**
	 * Key of the flag in the check-user response that decides whether init goes on to load gyms.
	 */
	private static final String ENABLED_JSON_FIELD = "enabled";
	private static final String TAG = AsyncInitRequest.class.getSimpleName();
	private CredentialsManager credentialsManager;

	public AsyncInitRequest(String tag, InitRequestParams requestParams, CredentialsManager credentialsManager) {
		super(tag, requestParams);
		this.credentialsManager = credentialsManager;
	}

	@Override
	protected InitResponse executeServerRequest(InitRequestParams requestParams) throws Exception {
		InitResponse response = new InitResponse();
		final String userID = requestParams.getUserID();
		final int appVersionCode = requestParams.getAppVersionCode();

		InitResponse.Status status;
		// The user check runs first; when it reports disabled, no gym request is made and the
		// status is API_USER_DISABLED.
		boolean userEnabled = executeCheckUserRequest(buildCheckUserUri(userID, appVersionCode));
		if (!userEnabled) {
			status = InitResponse.Status.API_USER_DISABLED;
		}
		else {
			List<Gym> gyms = executeAllGymsRequest(buildAllGymUri(userID));
			if (gyms == null || gyms.isEmpty()) {
				status = InitResponse.Status.NO_GYMS_AVAILABLE;
			}
			else {
				// The cast requires GymFactory.createList to return an ArrayList; any other List
				// type would fail here.
				response.setGyms((ArrayList<Gym>) gyms);

				// Only the one-gym case fetches details. With 1 gym the status is
				// HAS_EXACTLY_A_GYM and a third request runs. With 2 or more the status is
				// HAS_MANY_GYMS and only the list is returned.
				if (gyms.size() == 1) {
					status = InitResponse.Status.HAS_EXACTLY_A_GYM;

					// HAS_EXACTLY_A_GYM - provide contact data to InitResponse
					String gymId = gyms.get(0).getId();
					GymInfo gymInfo = executeGymInfoRequest(buildGymUri(gymId));
	
					gymInfo.setGymId(gymId);
	
					// response object includes contact data
					response.setGymInfo(gymInfo);
	
					// configure credentials manager with latest Contact
					credentialsManager.configure(gymInfo);
				}
				else {
					status = InitResponse.Status.HAS_MANY_GYMS;
				}
			}
		}
		
		// Disabled user, no gyms and several gyms all reach this branch, so together with the
		// one-gym branch each completed run configures the manager exactly once.
		if (status != InitResponse.Status.HAS_EXACTLY_A_GYM) {
			credentialsManager.configure(null);
		}

		// configure the response status and return it
		response.setStatus(status);
		return response;
	}

	private boolean executeCheckUserRequest(String uri) throws ApplicationException, IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		// Create the response frame from the response
		JSONObject responseFrame = HttpUtil.executeHttpGetJSONObjectRequest(uri);
		
		// The error check runs before the flag is read, so an exception here stops init before any
		// gym request.
		JsonUtil.throwExceptionIfError(responseFrame);

		// isNull is true both when the key is missing and when it holds JSON null, so either case
		// leaves enabled at false.
		boolean enabled = false;
		// Enabled flag may be absent; treat that as disabled
		if (!responseFrame.isNull(ENABLED_JSON_FIELD)) {
			enabled = JsonUtil.optBoolean(responseFrame, ENABLED_JSON_FIELD, false);
		}
		
		return enabled;
	}

	private List<Gym> executeAllGymsRequest(String uri) throws ApplicationException, IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {

		// Typed Object rather than JSONObject, unlike the other two requests, and passed as such
		// to both the error check and GymFactory.createList.
		Object responseFrame = HttpUtil.executeHttpGetJSONRequest(uri);
		JsonUtil.throwExceptionIfError(responseFrame);

		GymFactory factory = GymFactory.getFactory();
		return factory.createList(responseFrame);
	}
	
	private GymInfo executeGymInfoRequest(String uri) throws ApplicationException, IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {

		JSONObject responseFrame = HttpUtil.executeHttpGetJSONObjectRequest(uri);
		JsonUtil.throwExceptionIfError(responseFrame);

		GymInfoFactory factory = GymInfoFactory.getFactory();
		return factory.create(responseFrame);
	}
	
	/**
	 * Every absolute URI is ApplicationConstants.BASE_JSON_SERVER_URI plus a relative path from
	 * UriBuilder plus a single format=json query parameter, joined by HttpUtil.buildFullUri.
	 */
	private static String buildFullUri(String realtiveApiMethodUri) {
		List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
		uriParams.add(new BasicNameValuePair("format", "json"));
		return HttpUtil.buildFullUri(ApplicationConstants.BASE_JSON_SERVER_URI,
				realtiveApiMethodUri, uriParams);
	}
	
	private static String buildAllGymUri(String userID) {
		return buildFullUri(UriBuilder.buildRelativeAllGymUri(userID));
	}
	
	/**
	 * The app version code goes only into the user check, not into either gym request.
	 */
	private static String buildCheckUserUri(String userID, int appVersionCode) {
		return buildFullUri(UriBuilder.buildRelativeCheckUserUri(userID, appVersionCode));
	}
	
	private static String buildGymUri(String gymId) {
		return buildFullUri(UriBuilder.buildRelativeGymUri(gymId));
	}
}
