package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.perkville.AsyncGetPerksRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.PerksArrayAdapter;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shows perks in a single list with all REDEEM perks first, cheapest first, then EARN perks,
 * highest points first. Swipe-to-refresh reloads the list from Perkville.
 */
public class PerkvillePerksFragment extends FMAListFragment {

	private static final String TAG = PerkvillePerksFragment.class.getSimpleName();

	/**
	 * Holds a serialized ArrayList of Perk. When present, the list is filled at view creation with
	 * no network call.
	 */
	public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";

	private DialogHelper dialogHelper;
	private SwipeRefreshLayout refreshLayout;
	private AsyncGetPerksRequest asyncGetPerksRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (asyncGetPerksRequest != null) {
			asyncGetPerksRequest.cancel();
			asyncGetPerksRequest = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_perkville_perks, container, false);

		// Set up the pull to refresh view
		this.refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);

		// Set up the refresh indicator with some specific colors
		this.refreshLayout.setColorScheme(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);
		this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchPerks();
			}

		});

		TextView emptyView = (TextView) v.findViewById(android.R.id.empty);

		// Icon shown above the empty list message
		IconDrawable emptyIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_exclamation_circle).colorRes(R.color.menuPrimaryText).sizeDp(150);

		// create drawable for message and set it.
		emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);

		// Check for passed in value details.
		Bundle args = getArguments();
		// With no arguments the list starts empty, and perks only appear after a pull to refresh.
		if ((args != null) && (args.containsKey(ARGS_PERKS))) {
			@SuppressWarnings("unchecked")
			ArrayList<Perk> perks = (ArrayList<Perk>) args.getSerializable(ARGS_PERKS);

			// processPerks sorts and removes from this list in place, so the caller's ArrayList
			// from the arguments is changed.
			processPerks(perks);
		}

		return v;
	}

	/**
	 * Builds and sets a new adapter from the given list. The list must be mutable, because it is
	 * sorted and items are removed from it.
	 */
	private void processPerks(List<Perk> perks) {

		List<Perk> earn = new ArrayList<Perk>();
		List<Perk> redeem = new ArrayList<Perk>();

		// Sort using the POINT_DESC sort order
		Collections.sort(perks, PerkSortOrder.POINT_DESC.getComparator());

		// Loop through perks and filter
		for (Iterator<Perk> iterator = perks.iterator(); iterator.hasNext();) {
			// The list is already in POINT_DESC order here, so the EARN perks keep that descending
			// order.
			Perk perk = iterator.next();

			// Filter by units and types
			if (PerkFilters.filterValues(perk)) {
				// Removed through the iterator, which avoids a ConcurrentModificationException on
				// the list being looped over. A perk of any type other than EARN or REDEEM is
				// silently left out of both groups.
				iterator.remove();
			} else if (PerkFilters.filterByType(perk, "EARN")) {
				earn.add(perk);
			} else if (PerkFilters.filterByType(perk, "REDEEM")) {
				redeem.add(perk);
			}
		}

		// Sort using the POINT_ASC sort order
		Collections.sort(redeem, PerkSortOrder.POINT_ASC.getComparator());

		// Finally add everything to the view
		final PerksArrayAdapter adapter = new PerksArrayAdapter(getActivity(), null);
		// REDEEM perks are added before EARN perks, so they appear at the top of the list.
		adapter.addAllItems(redeem);
		adapter.addAllItems(earn);

		setListAdapter(adapter);
	}

	/**
	 * Fetch the list of perks from a request to Perkville
	 */
	private void fetchPerks() {
		// Provide visual feedback to the user that we are sending a new request
		refreshLayout.setRefreshing(true);

		final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		// getGymInfo is called twice. A missing gym info or settings object falls through to the
		// empty and null defaults below.
		GymSettings gymSettings = (credentialsManager.getGymInfo() != null) ? credentialsManager.getGymInfo().getSettings() : null;

		// Get the data from the gym settings regarding perkville
		String perkvilleBusinessId = (gymSettings != null) ? "" + gymSettings.getPerkvilleBusinessID() : "";
		String perkvilleUsername = (gymSettings != null) ? gymSettings.getPerkvilleUsername() : null;
		String perkvillePassword = (gymSettings != null) ? gymSettings.getPerkvillePassword() : null;

		// Request the perks from perkville now that we have the gym settings
		asyncGetPerksRequest = new AsyncGetPerksRequest(TAG, perkvilleBusinessId, perkvilleUsername, perkvillePassword);
		asyncGetPerksRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<PKVGetPerksResponse>() {

			@Override
			public void onServerRequestTaskComplete(PKVGetPerksResponse response, String taskTag) {
				// A failed response without an exception leaves the current list unchanged and
				// shows no message. Only the spinner stops.
				if (response.isSuccess()) {
					List<Perk> perks =  response.getPerks();
					processPerks(perks);
				}

				// The refreshing indicator is turned off on both success and failure, so the
				// spinner never stays on after a reply.
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				dialogHelper.showErrorDialog(exception);
				refreshLayout.setRefreshing(false);
			}

		});
	}
}
