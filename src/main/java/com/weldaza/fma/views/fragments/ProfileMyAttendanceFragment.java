/*
 * Lists the signed-in client's visits from the last six months, with visits dated after now
 * removed, in the reverse of the visit comparator's order. onCreate fetches the credentials
 * manager and dialog helper, and onCreateView wires up pull-to-refresh and the empty-view icon.
 * Both initialSetup and a pull call getAsyncGetVisitsRequest, which starts one schedule request.
 * Its listener filters, sorts and reverses the results and installs a new adapter built with flags
 * from the gym settings. The pending request lives in a single field, so a new request or onPause
 * can cancel it.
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
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ProfileMyClassesAdapter;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class ProfileMyAttendanceFragment extends ProfileAbstractListFragment {
	private static final String TAG = ProfileMyAttendanceFragment.class.getName();

	/**
	 * Backs the adapter; each successful response clears and refills this same list instead of
	 * replacing it.
	 */
	private List<Visit> visits = new ArrayList<Visit>();

	private CredentialsManager credentialsManager;

	/**
	 * Holds the in-flight schedule request, or null once it completes, fails or is cancelled in
	 * onPause.
	 */
	private AsyncGetClientScheduleRequest asyncGetVisitsRequest;

	protected DialogHelper dialogHelper;

	protected SwipeRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		credentialsManager = getFMAApplication().getCredentialsManager();
		dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);

		// set up the pull-to-refresh colors and listener
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		refreshLayout.setColorScheme(R.color.primaryAction, R.color.navigationBarBackground,
				R.color.neutralAction, R.color.contactAction);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getAsyncGetVisitsRequest(credentialsManager.getClientId());
			}
		});

		TextView emptyView = (TextView) v.findViewById(android.R.id.empty);
		IconDrawable emptyIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_exclamation_circle)
				.colorRes(R.color.menuPrimaryText).sizeDp(150);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);

		return v;
	}

	@Override
	protected void initialSetup() {
		getAsyncGetVisitsRequest(credentialsManager.getClientId());
	}

	@Override
	public void onPause() {
		super.onPause();

		if (asyncGetVisitsRequest != null) {
			asyncGetVisitsRequest.cancel();
			asyncGetVisitsRequest = null;
		}

		// Both loading indicators are reset here because the request that would have hidden them
		// has just been cancelled.
		refreshLayout.setRefreshing(false);
		dialogHelper.hideModalProgressDialog();
	}

	private void getAsyncGetVisitsRequest(String clientID) {
		if (asyncGetVisitsRequest != null) {
			asyncGetVisitsRequest.cancel();
		}

		// When a pull started this call, the swipe spinner already shows progress, so the modal
		// dialog appears only for other callers such as initialSetup.
		if (!refreshLayout.isRefreshing()) {
			dialogHelper.showModalProgressDialog();
		}

		// The window runs from the same moment six months earlier up to now; Calendar.add clamps
		// the day when the earlier month is shorter, so the 31st falls back to that month's last
		// day.
		Calendar c = new GregorianCalendar();
		c.add(GregorianCalendar.MONTH, -6);
		Date fromDate = c.getTime();
		Date toDate = Calendar.getInstance().getTime();

		asyncGetVisitsRequest = new AsyncGetClientScheduleRequest("GetVisitsRequest", credentialsManager, clientID,
				fromDate, toDate);
		asyncGetVisitsRequest.execute(createAsyncGetVisitsRequestListener());
	}

	/**
	 * Removes visits that VisitsFilter.isAfterNow reports, in place through the iterator, so the
	 * caller's list itself is changed.
	 */
	protected void filterList(List<Visit> list) {
		for (Iterator<Visit> it = list.iterator(); it.hasNext();) {
			Visit visitData = it.next();

			if (VisitsFilter.isAfterNow(visitData)) {
				it.remove();
			}
		}
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse> createAsyncGetVisitsRequestListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetVisitsResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();

				// Cleared first so a later refresh does not try to cancel a task that has already
				// finished.
				asyncGetVisitsRequest = null;
				// A response that is not a success leaves the old list and adapter untouched and
				// shows no error; only the spinner is stopped below.
				if (response.isSuccess()) {
					visits.clear();

					List<Visit> filteredList = response.getVisits();
					filterList(filteredList);
					visits.addAll(filteredList);
					Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
					// Reversing after the sort yields the comparator's opposite order; if the
					// comparator sorts oldest first, the newest visit ends up at the top.
					Collections.reverse(visits);	// flip the order of the list

					// if instructor name is available based on the gym settings
					boolean isInstructorAvailable = false;
					// Without gym info both display flags stay false.
					if (credentialsManager.getGymInfo() != null) {
						isInstructorAvailable = credentialsManager.getGymInfo().getSettings().isInstructorNameAvailable();
					}
					
					// if the waitlist confirm info should be hidden from the user.
					boolean hideWaitlistConfirmInfo = false;
					if (credentialsManager.getGymInfo() != null) {
						hideWaitlistConfirmInfo = credentialsManager.getGymInfo().getSettings().getHideWaitlistConfirmInfo();
					}
					setListAdapter(new ProfileMyClassesAdapter(getActivity(), visits, isInstructorAvailable, hideWaitlistConfirmInfo));
				} 

				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				// A transport error also shows the connection error dialog, unlike an unsuccessful
				// response.
				asyncGetVisitsRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();

				refreshLayout.setRefreshing(false);
			}
		};
	}
}
