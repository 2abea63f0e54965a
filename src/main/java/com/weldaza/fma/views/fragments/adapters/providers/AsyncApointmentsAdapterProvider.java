/*
 * Loads appointment session types for a tab's program IDs and turns them into a
 * SessionTypesSectionAdapter. It also maps a tapped item to the appointment-times screen. The base
 * class runs createRequest when a request starts. It calls createListAdapter with the response on
 * its handler thread, so the adapter kept by the base class is refilled rather than replaced on
 * later loads.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetSessionTypesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.SessionTypesSectionAdapter;

import java.util.ArrayList;

public class AsyncApointmentsAdapterProvider extends AsyncListAdapterProvider<SoapMessageBuilder.GetSessionTypesParam, GetSessionTypesResponse> {
	private CredentialsManager credentialsManager;

	public AsyncApointmentsAdapterProvider(Context ctx, CredentialsManager credentialsMgr, MBOTab mboTab) {
		super(ctx, mboTab);
		credentialsManager = credentialsMgr;
	}

	@Override
	protected String getErrorMessageFromException(Exception exception) {
		return exception.getMessage();
	}

	@Override
	protected BaseAdapter createListAdapter(GetSessionTypesResponse response) {
		// The response list is copied, so the adapter never holds the response's own list.
		ArrayList<SessionType> sessionTypes = new ArrayList<SessionType>(response.getSessionTypes());

		GymSettings settings = credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getSettings();
		// When gym info or settings are missing, 0 description lines are passed to the adapter.
		int textLinesToShow  = settings == null ? 0 : settings.getAppointmentsDescriptionLines();

		// Reuses the adapter stored in the base class; an adapter set from outside must therefore
		// be a SessionTypesSectionAdapter, or this cast fails.
		SessionTypesSectionAdapter adapter = (SessionTypesSectionAdapter) getAdapter();
		if(adapter == null) {
			adapter = new SessionTypesSectionAdapter(getContext(), sessionTypes, textLinesToShow);
		}
		// The adapter is cleared and refilled on every load, including one just built from the
		// same list, so it always ends up holding exactly this response's session types.
		adapter.clear();
		adapter.addAllItems(sessionTypes);

		return adapter;
	}

	@Override
	protected AsyncSoapServerRequestTask<SoapMessageBuilder.GetSessionTypesParam, GetSessionTypesResponse> createRequest() {
		AsyncGetSessionTypesSQLRequest request = new AsyncGetSessionTypesSQLRequest("GetSessionTypes", credentialsManager, getMboTab().getProgramIDs());
		return request;
	}

	/**
	 * Returns null for any list item that is not a SessionType, so callers must handle a null
	 * fragment.
	 */
	@Override
	public Fragment getFragmentFromListPosition(ListView l, int position) {
		Fragment f = null;

		Object mObject = l.getAdapter().getItem(position);

		if(mObject instanceof SessionType) {
			SessionType item = (SessionType) mObject;
			f = NavigationActivityHelper.getAppointmentTimesFragment(item);
		}

		return f;
	}

	@Override
	public Fragment getFragmentFromListPosition(ExpandableListView l, int groupPosition, int childPosition) {
		Fragment f = null;

		Object mObject = l.getExpandableListAdapter().getChild(groupPosition, childPosition);

		if(mObject instanceof SessionType) {
			SessionType item = (SessionType) mObject;
			f = NavigationActivityHelper.getAppointmentTimesFragment(item);
		}

		return f;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		credentialsManager = CredentialsManager.getInstance(context);
	}
}
