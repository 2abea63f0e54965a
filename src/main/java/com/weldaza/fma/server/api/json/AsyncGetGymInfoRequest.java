/*
 * Loads a gym's details and parses them into a GymInfo. As a side effect of parsing, it
 * reconfigures the CredentialsManager with that result, so a run changes shared credential state
 * as well as producing a value.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.factories.GymInfoFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import org.json.JSONObject;

public class AsyncGetGymInfoRequest extends AsyncSimpleJsonServerRequestTask<GymInfo> {

	private CredentialsManager credentialsManager;
	/**
	 * Kept only so parseResponse can stamp the requested id onto the parsed model.
	 */
	private String gymId;
	
	public AsyncGetGymInfoRequest(String tag, String gymId, CredentialsManager credentialsManager) {
		super(tag, UriBuilder.buildRelativeGymUri(gymId), null);
		this.credentialsManager = credentialsManager;
		this.gymId = gymId;
	}

	@Override
	protected GymInfo parseResponse(JSONObject response) {
		GymInfoFactory factory = GymInfoFactory.getFactory();
		// Create GymInfo model and populate from response JSON
		GymInfo contactData = factory.create(response);
		// Set after the factory runs, so the id this request was built with replaces whatever
		// create produced.
		contactData.setGymId(gymId);
		// configure credentials manager with latest GymInfo
		credentialsManager.configure(contactData);
		return contactData;
	}
	
	
}
