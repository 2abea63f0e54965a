/*
 * Loads the signed-in client's purchases from the past year and shows them in the list in reverse
 * of the response comparator's date order. Both initialSetup and swipe-to-refresh start the load
 * through getAsyncGetPurchasesRequest, which keeps the running task in a shared field and cancels
 * any earlier one. The listener clears that field, refills the shared purchases list on success
 * and stops every progress indicator on both outcomes. onPause cancels a running task and hides
 * the indicators.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncGetPurchasesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ProfileMyPurchasesAdapter;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ProfileMyPurchasesFragment extends ProfileAbstractListFragment {

	private static final String TAG = ProfileMyPurchasesFragment.class.getName();

	private AsyncGetPurchasesRequest asyncGetPurchasesRequest;

	private CredentialsManager credentialsManager;

	/**
	 * The same list instance is cleared and refilled on each successful load, so it always holds
	 * only the latest response's items.
	 */
	private List<SaleItem> purchases = new ArrayList<SaleItem>();

	protected DialogHelper dialogHelper;

	protected SwipeRefreshLayout refreshLayout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		credentialsManager = getFMAApplication().getCredentialsManager();
		dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_profile_mypurchases, container, false);

		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		refreshLayout.setColorScheme(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is already showing when this fires, so the load skips the modal
				// progress dialog.
				getAsyncGetPurchasesRequest(credentialsManager.getClientId());
			}
		});

		TextView emptyView = (TextView) v.findViewById(android.R.id.empty);
		// The empty view shows a 150dp icon above its text whenever the list has no items.
		IconDrawable emptyIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_exclamation_circle).colorRes(R.color.menuPrimaryText).sizeDp(150);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);

		return v;
	}

	@Override
	public void initialSetup() {
		getAsyncGetPurchasesRequest(credentialsManager.getClientId());
	}

	@Override
	public void onPause() {
		super.onPause();

		if (asyncGetPurchasesRequest != null) {
			asyncGetPurchasesRequest.cancel();
			// Clearing the reference means the next load starts without cancelling anything.
			asyncGetPurchasesRequest = null;
		}

		refreshLayout.setRefreshing(false);
		dialogHelper.hideModalProgressDialog();
	}

	/**
	 * Cancels any running load, then requests purchases dated from one calendar year before now up
	 * to now, using the client id given.
	 */
	private void getAsyncGetPurchasesRequest(String clientID) {
		if (asyncGetPurchasesRequest != null) {
			asyncGetPurchasesRequest.cancel();
		}

		// Only one indicator is shown: the swipe spinner when the user pulled, otherwise the modal
		// dialog.
		if (!refreshLayout.isRefreshing()) {
			dialogHelper.showModalProgressDialog();
		}

		Calendar c = new GregorianCalendar();
		c.add(Calendar.YEAR, -1);
		Date fromDate = c.getTime();
		Date toDate = Calendar.getInstance().getTime();

		asyncGetPurchasesRequest = new AsyncGetPurchasesRequest("GetPurchasesRequest", credentialsManager, clientID, fromDate, toDate);
		asyncGetPurchasesRequest.execute(createAsyncGetPurchasesRequestListener());
	}

	private ServerRequestTaskListener<GetPurchasesResponse> createAsyncGetPurchasesRequestListener() {
		return new ServerRequestTaskListener<GetPurchasesResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetPurchasesResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();
				asyncGetPurchasesRequest = null;

				// An unsuccessful response leaves the previous list and adapter in place, and only
				// the indicators are reset.
				if (response.isSuccess()) {
					purchases.clear();
					purchases.addAll(response.getSaleItems());

					Collections.sort(purchases, GetPurchasesResponse.getSaleItemComparatorByDate());
					// Reversing the comparator's sorted order puts the items in the opposite date
					// order before display.
					Collections.reverse(purchases);

					// A new adapter is built over the refilled list on every successful load.
					setListAdapter(new ProfileMyPurchasesAdapter(getActivity(), credentialsManager, purchases));
				}

				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncGetPurchasesRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
				refreshLayout.setRefreshing(false);
			}
		};
	}
}
