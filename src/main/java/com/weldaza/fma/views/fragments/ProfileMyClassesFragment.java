/*
 * Shows the client's upcoming classes for the next three months, or their waitlist entries,
 * depending on selectedMenuButtonID, and opens a class detail screen when an item is tapped.
 * refreshData starts a chain: the visits request filters and sorts, then calls the waitlist
 * request. That request's listener merges position-0 waitlist entries into the visits and installs
 * the adapter for the current tab. Tapping an item, or a visit passed in the arguments, triggers a
 * classes lookup that pushes the detail fragment. Each request has its own field, which is
 * cancelled when the request is started again or in onPause. The two lists and the menu id survive
 * instance-state saves.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ProfileMyClassesAdapter;
import com.weldaza.fma.views.fragments.adapters.ProfileMyWaitlistAdapter;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class ProfileMyClassesFragment extends ProfileAbstractListFragment {
	public static final String ARG_SHOW_WAITLISTS = "ProfileMyClassesFragment.ARG_SHOW_WAITLISTS";

	private static final String SAVED_VISITS_LIST = "ProfileMyClassesFragment.SAVED_LIST";

	private static final String SAVED_WAITLIST_LIST = "ProfileMyClassesFragment.SAVED_WAITLIST_LIST";

	private static final String SAVED_MENU_ID = "ProfileMyClassesFragment.SAVED_MENU_ID";

	private static final String TAG = ProfileMyClassesFragment.class.getName();

	/**
	 * These fields are ArrayList rather than List so they can be stored with putSerializable and
	 * cast back in onCreateView.
	 */
	private ArrayList<Visit> visits = new ArrayList<Visit>();

	private ArrayList<WaitlistEntry> waitlistVisits = new ArrayList<WaitlistEntry>();

	private CredentialsManager credentialsManager;

	private AsyncGetClientScheduleRequest asyncGetVisitsRequest;

	private AsyncGetClassesRequest asyncGetClassesRequest;

	private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;

	protected DialogHelper dialogHelper;

	/**
	 * Decides both which adapter is built and how a tapped row is cast; it defaults to the classes
	 * tab in onCreate and may be overridden from saved state.
	 */
	protected int selectedMenuButtonID;

	protected SwipeRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		credentialsManager = getFMAApplication().getCredentialsManager();
		dialogHelper = new DialogHelper(getActivity());
		selectedMenuButtonID = R.id.menu_classes;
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
				refreshData();
			}
		});

		// This runs after onCreate, so the restored lists and menu id replace the defaults set
		// there.
		if (savedInstanceState != null) {
			visits = (ArrayList<Visit>) savedInstanceState.get(SAVED_VISITS_LIST);
			waitlistVisits = (ArrayList<WaitlistEntry>) savedInstanceState.get(SAVED_WAITLIST_LIST);
			selectedMenuButtonID = savedInstanceState.getInt(SAVED_MENU_ID);
		}

		TextView emptyView = (TextView) v.findViewById(android.R.id.empty);
		emptyView.setText(getEmptyMessage());
		IconDrawable emptyIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_exclamation_circle)
				.colorRes(R.color.menuPrimaryText).sizeDp(150);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);

		// If a visit is sent in via arguments, open it up immediately and
		// remove it from arguments
		Bundle args = getArguments();
		// The key is removed after use so that recreating the view does not reopen the same visit.
		if (args != null) {
			Visit checkinVisit = (Visit) args.get("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN");
			if (checkinVisit != null) {
				args.remove("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN");
				openVisit(checkinVisit);
			}
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SAVED_VISITS_LIST, visits);
		outState.putSerializable(SAVED_WAITLIST_LIST, waitlistVisits);
		outState.putInt(SAVED_MENU_ID, selectedMenuButtonID);
	}

	@Override
	protected void initialSetup() {
		refreshData();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (asyncGetClassesRequest != null) {
			asyncGetClassesRequest.cancel();
			asyncGetClassesRequest = null;
		}
		if (asyncGetVisitsRequest != null) {
			asyncGetVisitsRequest.cancel();
			asyncGetVisitsRequest = null;
		}
		if (asyncGetWaitlistEntriesRequest != null) {
			asyncGetWaitlistEntriesRequest.cancel();
			asyncGetWaitlistEntriesRequest = null;
		}

		// Both indicators are reset because all three pending requests have just been cancelled.
		refreshLayout.setRefreshing(false);
		dialogHelper.hideModalProgressDialog();
	}

	protected void refreshData() {
		// No new load starts while a class-detail lookup is pending.
		if (asyncGetClassesRequest == null) {
			getAsyncGetVisitsRequest();
		}
	}

	protected void getAsyncGetVisitsRequest() {
		if (asyncGetVisitsRequest != null) {
			asyncGetVisitsRequest.cancel();
		}

		if (!refreshLayout.isRefreshing()) {
			dialogHelper.showModalProgressDialog();
		}

		// The window runs from now to the same moment three months ahead.
		Date fromDate = Calendar.getInstance().getTime();
		Calendar c = new GregorianCalendar();
		c.add(GregorianCalendar.MONTH, 3);
		Date toDate = c.getTime();

		asyncGetVisitsRequest = new AsyncGetClientScheduleRequest("GetVisitsRequest", credentialsManager,
				credentialsManager.getClientId(), fromDate, toDate);
		asyncGetVisitsRequest.execute(createAsyncGetVisitsRequestListener());
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse> createAsyncGetVisitsRequestListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>() {
			@Override
			public synchronized void onServerRequestTaskComplete(GetVisitsResponse response, String taskTag) {
				// Loading is chained: visits first, then waitlist entries, and only the waitlist
				// step fills the list and clears the spinners on success.
				asyncGetVisitsRequest = null;

				if (response.isSuccess()) {
					visits.clear();

					List<Visit> filteredList = response.getVisits();
					filterList(filteredList);
					visits.addAll(filteredList);
					Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());

					getAsyncGetWaitlistEntriesRequest();
				} else {
					// An unsuccessful visits response skips the waitlist step and shows no error;
					// it only hides the indicators.
					dialogHelper.hideModalProgressDialog();
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncGetVisitsRequest = null;

				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
				refreshLayout.setRefreshing(false);
			}
		};
	}

	/**
	 * Keeps a visit only if it is a class and not before now. For example, a visit that is not a
	 * class and a class that already started are both removed, in place.
	 */
	protected void filterList(List<Visit> list) {
		for (Iterator<Visit> it = list.iterator(); it.hasNext();) {
			Visit visitData = it.next();

			if (VisitsFilter.isClass(visitData) && !VisitsFilter.isBeforeNow(visitData)) {
				continue;
			}

			it.remove();
		}
	}

	/**
	 * Display flags default to false when gym info is missing.
	 */
	private void updateListWithVisits(ArrayList<Visit> visits) {
		// if instructor name is available based on the gym settings
		boolean isInstructorAvailable = false;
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

	private void updateListWithWaitlists(ArrayList<WaitlistEntry> waitlistEntries) {
		boolean isEnabledClassDuration = false;
		if (credentialsManager.getGymInfo() != null) {
			isEnabledClassDuration = credentialsManager.getGymInfo().getSettings().isClassDurationAvailable();
		}
		setListAdapter(new ProfileMyWaitlistAdapter(getActivity(), waitlistEntries, isEnabledClassDuration));
	}

	/**
	 * The visitID is not sent with the request; it is captured by the listener for use when the
	 * result arrives.
	 */
	private void getAsyncGetClassesRequest(Long visitID, Integer classID, Date fromDate) {
		if (asyncGetClassesRequest != null) {
			asyncGetClassesRequest.cancel();
		}

		if (!refreshLayout.isRefreshing()) {
			dialogHelper.showModalProgressDialog();
		}

		asyncGetClassesRequest = new AsyncGetClassesRequest("GetClassesRequest", credentialsManager, classID, fromDate);
		asyncGetClassesRequest.execute(createAsyncGetClassesRequestListener(visitID));
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse> createAsyncGetClassesRequestListener(final Long visitID) {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetClassesResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();

				asyncGetClassesRequest = null;
				if (response.isSuccess()) {
					List<ClassData> list = response.getClasses();

					// Only the first returned class is opened; an empty list shows a server data
					// error instead. A response that is not a success closes the dialog and shows
					// nothing.
					if (list.size() > 0) {
						ClassData classData = list.get(0);

						// On the waitlists tab, the class gets a WaitlistEntry that carries only
						// the tapped item's id.
						if (selectedMenuButtonID == R.id.menu_waitlists) {
							WaitlistEntry we = new WaitlistEntry();
							we.setID(visitID);
							classData.setWaitlistEntry(we);
						}

						((MainNavigationActivity) getActivity()).addFragmentToStack(NavigationActivityHelper
								.getClassDetailFragment(classData, 0));
					} else {
						ApplicationException e = new ApplicationException(
								getString(R.string.server_data_error));
						dialogHelper.showErrorDialog(e);
					}
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncGetClassesRequest = null;

				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
			}
		};
	}

	private void getAsyncGetWaitlistEntriesRequest() {
		if (asyncGetWaitlistEntriesRequest != null) {
			asyncGetWaitlistEntriesRequest.cancel();
		}

		// Without a client id, no waitlist request is sent and the field is cleared; the list and
		// spinners are then updated directly.
		if (credentialsManager.getClientId() != null) {
			// This request takes only the credentials, with no date window.
			asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest("GetWaitlistEntries",
					credentialsManager);
			asyncGetWaitlistEntriesRequest.execute(createAysncWaitlistListener());
		} else {
			asyncGetWaitlistEntriesRequest = null;
			if (selectedMenuButtonID == R.id.menu_waitlists) {
				updateListWithWaitlists(waitlistVisits);
			} else {
				updateListWithVisits(visits);
			}
			refreshLayout.setRefreshing(false);
			dialogHelper.hideModalProgressDialog();
		}
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse> createAysncWaitlistListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse>() {
			@Override
			public synchronized void onServerRequestTaskComplete(GetWaitlistEntriesResponse response, String taskTag) {
				// The whole entry list is replaced before merging, so a stale entry from an
				// earlier load cannot be merged twice.
				waitlistVisits.clear();
				waitlistVisits.addAll(response.getWaitlistEntries());

				// The merge runs before any adapter is built, so visits show the confirmed state
				// and the waitlist tab no longer lists position-0 entries.
				hackVisitsWithUnconfirmedWaitlists();

				if (selectedMenuButtonID == R.id.menu_waitlists) {
					updateListWithWaitlists(waitlistVisits);
					refreshLayout.setRefreshing(false);
				} else {
					updateListWithVisits(visits);
					refreshLayout.setRefreshing(false);
				}

				dialogHelper.hideModalProgressDialog();
				asyncGetWaitlistEntriesRequest = null;
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				// On the classes tab the loaded visits are still shown.
				if (selectedMenuButtonID != R.id.menu_waitlists) {
					// On the waitlists tab nothing is rebuilt, and the previous adapter stays.
					updateListWithVisits(visits);
				}
				refreshLayout.setRefreshing(false);

				dialogHelper.hideModalProgressDialog();

				asyncGetWaitlistEntriesRequest = null;
			}
		};
	}

	/*
	 * Waitlist entries at position 0 are removed from the waitlist list and
	 * their confirmed state is copied onto the first visit of the same class.
	 */
	private synchronized void hackVisitsWithUnconfirmedWaitlists() {
		// Nothing happens if either list is empty. Example: entries at position 0 for class 7 and
		// position 2 for class 9, and visits for classes 5, 7 and 7. The class-7 entry is removed
		// and its confirmed value goes to the first class-7 visit only; the position-2 entry
		// stays.
		if (visits != null && !visits.isEmpty() && waitlistVisits != null && !waitlistVisits.isEmpty()) {
			for (Iterator<WaitlistEntry> waitlistIterator = waitlistVisits.iterator(); waitlistIterator.hasNext();) {
				WaitlistEntry waitlistEntry = waitlistIterator.next();
				if (waitlistEntry.getPosition() == 0) {
					waitlistIterator.remove();

					for (int i = 0; i < visits.size(); i++) {
						Visit visit = visits.get(i);
						// Visits without a class id are skipped, and the Integer ids are compared
						// with equals, not by identity.
						if (visit.getClassID() != null && visit.getClassID().equals(waitlistEntry.getClassID())) {
							visit.setConfirmed(waitlistEntry.getConfirmed());
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cast must match the adapter installed for the current tab: Visit rows on the classes
		// tab, WaitlistEntry rows otherwise.
		if (selectedMenuButtonID == R.id.menu_classes) {
			Visit item = (Visit) l.getItemAtPosition(position);
			openVisit(item);
		} else {
			WaitlistEntry item = (WaitlistEntry) l.getItemAtPosition(position);
			openWaitlist(item);
		}
	}

	protected String getEmptyMessage() {
		return getString(R.string.profile_myclasses_empty_list);
	}

	/**
	 * Visits and waitlist entries both lead to the same classes lookup, keyed by class id and
	 * start date.
	 */
	private void openVisit(Visit visit) {
		Integer classID = visit.getClassID();
		Long visitID = visit.getId();
		Date startDate = visit.getStartDateTime();

		getAsyncGetClassesRequest(visitID, classID, startDate);
	}

	private void openWaitlist(WaitlistEntry item) {
		Integer classID = item.getClassID();
		Long visitID = item.getID();
		Date startDate = item.getStartDateTime();

		getAsyncGetClassesRequest(visitID, classID, startDate);
	}
}
