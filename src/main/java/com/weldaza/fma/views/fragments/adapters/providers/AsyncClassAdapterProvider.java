/*
 * Loads classes for a window of days and, alongside that, loads the client's waitlist. Each
 * returned class is marked with its matching waitlist entry. createRequest starts the waitlist
 * load, resets a latch, and builds the class request. When classes arrive, the base class runs
 * waitForOtherThreads off the main thread, which blocks on the latch before createListAdapter
 * merges the two. setDateParam must set startDate before a request starts, and it resets paging.
 * addMoreDays moves the window forward so the next request appends further days.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncClassAdapterProvider extends AsyncListAdapterProvider<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {
	private String TAG = getClass().getSimpleName();
	private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    private List<WaitlistEntry> clientWaitlist = new ArrayList<WaitlistEntry>();
	/**
	 * The latch is renewed for each waitlist load, so the wait in every request waits for a fresh
	 * waitlist.
	 */
	private volatile CountDownLatch countdown = new CountDownLatch(1);
	private CredentialsManager credentialsManager;
	/**
	 * Read once in the constructor and handed to a newly built ClassArrayAdapter; daysAhead is
	 * instead read fresh from the credentials manager on each call.
	 */
	private GymSettings gymSettings;
	private int daysOffset = 0;
	/**
	 * True at first and after each date change, so the first load clears the adapter and later
	 * paged loads append to it.
	 */
	private boolean shouldClearList = true;
	/**
	 * Full weekday name, " / ", full month name and two-digit day, in the default locale; one
	 * label per day section.
	 */
	private DateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd");

	public AsyncClassAdapterProvider(Context ctx, CredentialsManager credentialsMgr, MBOTab mboTab) {
		super(ctx, mboTab);

		credentialsManager = credentialsMgr;
		gymSettings = credentialsMgr.getGymInfo() == null ? null : credentialsMgr.getGymInfo().getSettings();
	}

	@Override
	protected String getErrorMessageFromException(Exception exception) {
		return exception.getMessage();
	}

	@Override
	protected void waitForOtherThreads() {
		try {
			// Returns after at most 10 seconds even if the waitlist has not arrived; the adapter
			// is then built with whatever entries are present, possibly none. An interrupt is
			// printed and the build continues.
			countdown.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected BaseAdapter createListAdapter(GetClassesResponse response) {
		List<ClassData> newSetOfClasses = new ArrayList<ClassData>(response.getClasses());
		Collections.sort(newSetOfClasses, GetClassesResponse.getClassDataComparatorByDate());

		Boolean isSubsInRed = credentialsManager.getMBOSettings() == null ? false : credentialsManager.getMBOSettings().getSubsInRed();
		GymSettings settings = credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getSettings();
        // Defaults to 7 days when gym settings or the days-ahead value are missing.
        int daysAhead = (settings != null && settings.getClassesDaysAhead() != null) ? settings.getClassesDaysAhead() : 7;


        // Each waitlist entry is attached to the first class with an equal ID; entries with no
        // matching class are ignored.
        for(WaitlistEntry waitlistEntry : clientWaitlist) {
			Integer visitID = waitlistEntry.getClassID();
			for(ClassData classData : newSetOfClasses) {
				if(visitID.equals(classData.getId())) {
					classData.setWaitlistEntry(waitlistEntry);
					break;
				}
			}
		}

		ClassArrayAdapter listAdapter = (ClassArrayAdapter) getAdapter();
		if(listAdapter == null) {
			listAdapter = new ClassArrayAdapter(getContext(), new ArrayList<ClassData>(), gymSettings, isSubsInRed);
		}

		if(shouldClearList) {
			listAdapter.clear();
			shouldClearList = false;
		}

        // The section labels start at the same day the request started from. With daysAhead 7 and
        // daysOffset 7, the labels run from start+7 to start+13, matching the request window.
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(startDate);
        startDateCalendar.add(Calendar.DAY_OF_YEAR, daysOffset);

		String[] sections = new String[daysAhead];
		for(int i = 0; i < sections.length; i++){
			sections[i] = formatter.format(startDateCalendar.getTime());
			startDateCalendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		listAdapter.addSections(sections);
		listAdapter.addAllItems(newSetOfClasses);

		return listAdapter;
	}

	/**
	 * Pages forward by one window. With 7 days ahead, the offset goes 0, 7, 14, and so on, and the
	 * next startRequest fetches that later span.
	 */
	public void addMoreDays() {
		GymSettings settings = credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getSettings();
		int daysAhead = (settings != null && settings.getClassesDaysAhead() != null) ? settings.getClassesDaysAhead() : 7;
		daysOffset = daysOffset + daysAhead;
	}

	@Override
	public void setDateParam(Date date) {
		super.setDateParam(date);

		// A new date restarts paging from day 0 and makes the next adapter build drop the old
		// rows.
		shouldClearList = true;
		daysOffset = 0;
	}

	@Override
	protected AsyncSoapServerRequestTask<SoapMessageBuilder.GetClassesParam, GetClassesResponse> createRequest() {
		// Started first, so the latch for this load is in place before the class request can
		// complete.
		asyncGetWaitlist();

		GymSettings settings = credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getSettings();
        int daysAhead = (settings != null && settings.getClassesDaysAhead() != null) ? settings.getClassesDaysAhead() : 7;

        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(startDate);
        startDateCalendar.add(Calendar.DAY_OF_YEAR, daysOffset);

        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTime(startDateCalendar.getTime());
        // The end date is inclusive: with 7 days ahead the request covers the start day plus 6
        // more.
        endDateCalendar.add(Calendar.DAY_OF_YEAR, (daysAhead - 1));



        AsyncGetClassesRequest request = new AsyncGetClassesRequest("GetClasses", credentialsManager, startDateCalendar.getTime(), endDateCalendar.getTime(), getMboTab().getProgramIDs());
		return request;
	}

	/**
	 * Cancels any waitlist load still running, empties the list and renews the latch for this
	 * load. Without a client ID the latch is released at once, so the wait does not block on a
	 * request that never runs.
	 */
	private void asyncGetWaitlist() {
		if (asyncGetWaitlistEntriesRequest != null) {
			asyncGetWaitlistEntriesRequest.cancel();
		}

		clientWaitlist.clear();
		countdown = new CountDownLatch(1);

		if (credentialsManager.getClientId() != null) {
			asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest("GetWaitlistEntries", credentialsManager);
			asyncGetWaitlistEntriesRequest.execute(createAysncWaitlistListener());
		} else {
			asyncGetWaitlistDone();
		}
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse> createAysncWaitlistListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetWaitlistEntriesResponse response, String taskTag) {
				clientWaitlist.addAll(response.getWaitlistEntries());
				asyncGetWaitlistDone();
			}

			// On error the latch is still released, so class loading continues with an empty
			// waitlist instead of waiting out the timeout.
			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncGetWaitlistDone();
			}
		};
	}

	private void asyncGetWaitlistDone() {
		countdown.countDown();
	}

	@Override
	public Fragment getFragmentFromListPosition(ListView l, int position) {
		Fragment f = null;

		Object itemObj = l.getAdapter().getItem(position);

		if(itemObj instanceof ClassData) {
			ClassData item = (ClassData) itemObj;
			// Canceled and not-available classes return null, so tapping them opens nothing.
			boolean validClass = ClassData.ClassRowState.CANCELED != item.getClassState()
									&&  ClassData.ClassRowState.NOT_AVAILABLE != item.getClassState();

			if(validClass)
				f = NavigationActivityHelper.getClassDetailFragment(item, 0);
		}

		return f;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		credentialsManager = CredentialsManager.getInstance(context);
	}
}
