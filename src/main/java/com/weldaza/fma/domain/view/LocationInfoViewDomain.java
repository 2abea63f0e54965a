/*
 * Loads a studio's information for the login flow: fetchStudioInformation fetches the gym info,
 * and on success getStudioDataFromMBO starts four parallel requests whose results go into the
 * CredentialsManager. A shared CountDownLatch tracks those requests, and waitForOtherThreads waits
 * on it from a background thread. It then posts back through the Handler to report errors, a
 * required re-login, or success to the listener. The callbacks set requestException and
 * requestLogin, which are read only after the wait ends, and onPause cancels any requests started
 * so far.
 */
package com.weldaza.fma.domain.view;

import android.os.Handler;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientModeTabRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationMBOSettingsSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetStudioBillingInfoRequiredRequest;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Login Business logic to load location information
 * 
 */
public class LocationInfoViewDomain extends ViewDomain {
	
	private static final String TAG = LocationInfoViewDomain.class.getSimpleName();
	
	// -----------------------------------------------------------------------
	// Members
	// -----------------------------------------------------------------------
	private LocationInfoViewDomainListener listener;
	private CredentialsManager credentialsManager;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * this object; the listener callbacks run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null means no failure so far; each failing MBO request wraps the previous value as the
	 * cause, so several failures form one chain.
	 */
	private Exception requestException;
	/**
	 * Set when a logged-in user's stored site differs from the fetched studio's, and cleared once
	 * the user-validation callback has been made.
	 */
	private boolean requestLogin;
	
	private AsyncGetGymInfoRequest asyncGetGymInfoRequest;
	private AsyncGetLocationMBOSettingsSQLRequest asyncGetLocationMBOSettingsSQLRequest;
	private AsyncGetClientModeTabRequest asyncGetClientModeTabRequest;
	private AsyncGetStudioBillingInfoRequiredRequest asyncGetStudioBillingInfoRequiredRequest;
	private AsyncGetLocationsRequest mAsyncGetLocationsRequest;
	/**
	 * Replaced on each fetch; callbacks count down whichever latch the field holds when they run.
	 */
	private CountDownLatch countdown;
	
	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------
	
	public LocationInfoViewDomain(CredentialsManager credentialsManager, // 
			LocationInfoViewDomainListener listener) {
		this.credentialsManager = credentialsManager;
		this.listener = listener;
		this.requestLogin = false;
	}
	
	// -----------------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------------
	
	@Override
	public void onPause() {
		if (asyncGetGymInfoRequest != null) {
			asyncGetGymInfoRequest.cancel();
		}
		if (asyncGetLocationMBOSettingsSQLRequest != null) {
			asyncGetLocationMBOSettingsSQLRequest.cancel();
		}
		if (asyncGetClientModeTabRequest != null) {
			asyncGetClientModeTabRequest.cancel();
		}
		if (asyncGetClientModeTabRequest != null) {
			asyncGetClientModeTabRequest.cancel();
		}
		if (asyncGetStudioBillingInfoRequiredRequest != null) {
			asyncGetStudioBillingInfoRequiredRequest.cancel();
		}
		if (mAsyncGetLocationsRequest != null) {
			mAsyncGetLocationsRequest.cancel();
		}
	}
	
	/**
	 * Fetch GYM information from EngageServer
	 * @param id
	 */
	public void fetchStudioInformation(String id) {
		// Defines flags that determine the state of login in Engage studio
		this.requestLogin = false;
		// Clears the error and login flags from an earlier fetch so they are not reported again.
		this.requestException = null;
		// If an async request is being processed, cancel it before starting a new one
		if (this.asyncGetGymInfoRequest != null) {
			this.asyncGetGymInfoRequest.cancel();
		}		
		// Gets actual studio Id
		GymInfo actualGymInfo = credentialsManager.getGymInfo();
		// Falls back to an empty string when the stored gym info, its contact or its site ID is
		// null.
		String siteId = actualGymInfo != null && actualGymInfo.getContact() != null &&  actualGymInfo.getContact().getSiteid() != null ? actualGymInfo.getContact().getSiteid() : ""; 
		// Fetch Studio by id
		this.asyncGetGymInfoRequest = new AsyncGetGymInfoRequest(
				TAG,  //
				id, //
				this.credentialsManager
		);
		final String fActualSiteID = siteId;
		this.asyncGetGymInfoRequest.execute(new ServerRequestTaskListener<GymInfo>() {
			@Override
			public void onServerRequestTaskComplete(GymInfo response, String requestTag) {				
				// The fetch counts as successful only if the response has a contact with a site
				// ID.
				boolean success = response.getContact() != null && response.getContact().getSiteid() != null;
				if (success) {
					// A logged-in user whose site ID differs from the fetched studio's must log in again
					if (!credentialsManager.isAnonymousUser() && //
							!response.getContact().getSiteid().equals(fActualSiteID)) {
						// Loading continues after this flag is set, but waitForOtherThreads
						// reports user validation instead of success unless an error was also
						// recorded.
						if (listener != null) requestLogin = true; // Force user login 
					}
					// Extract information from MindBodyOnline
					getStudioDataFromMBO();
				} else {					
					requestException = new ApplicationException();
					// A latch with a count of zero makes the wait return at once, so the failure
					// is reported without delay.
					countdown = new CountDownLatch(0);
					waitForOtherThreads();
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String requestTag) {
				requestException = exception;
				countdown = new CountDownLatch(0);
				waitForOtherThreads();
			}
		});
	}
	
	public void getStudioDataFromMBO() {
		// The count must match the four requests started below, and each of their callbacks counts
		// down once on success or error. The latch is created before any request starts, so every
		// callback finds it.
		countdown = new CountDownLatch(4); // MBO requests
		getSettingsFromMBO();
		getMBOTabs();
		getMBOSiteClientAlerts();
		getLocations();
		
		waitForOtherThreads();
	}
	
	// Get latitude and longitude for Locations
	private void getLocations() {
		// If an async request is being processed, cancel it before starting a new one
		if (mAsyncGetLocationsRequest != null) {
			mAsyncGetLocationsRequest.cancel();
		}
		// Fetch Locations
		mAsyncGetLocationsRequest = new AsyncGetLocationsRequest(TAG, credentialsManager);
		mAsyncGetLocationsRequest.execute(new ServerRequestTaskListener<GetLocationsResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetLocationsResponse response, String requestTag) {				
				ArrayList<Location> locations = new ArrayList<Location>();
				if (response.getLocations() != null) {
					// A null location list from the server is stored as an empty list.
					locations.addAll(response.getLocations());
				}
				credentialsManager.setLocations(locations);	
				
				countdown.countDown();
			}
			
			@Override
			public void onServerRequestTaskError(Exception exception, String requestTag) {
				// Keeps earlier failures as the cause, so that an error in one request does not
				// hide the errors from the others.
				requestException = new ApplicationException(exception.getMessage(), requestException);
				countdown.countDown();
			}
		});
	}
	
	private void getSettingsFromMBO() {
		// If an async request is being processed, cancel it before starting a new one
		if (asyncGetLocationMBOSettingsSQLRequest != null) {
			asyncGetLocationMBOSettingsSQLRequest.cancel();
		}
		// Fetch SQL Studio Settings
		this.asyncGetLocationMBOSettingsSQLRequest = new AsyncGetLocationMBOSettingsSQLRequest(
				TAG, 
				this.credentialsManager
		);
		this.asyncGetLocationMBOSettingsSQLRequest.execute(new ServerRequestTaskListener<GetLocationMBOSettingsResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetLocationMBOSettingsResponse response, String requestTag) {	
				// The settings are stored as returned, and the latch is released afterwards so
				// that the stored value is in place by the time the round is reported.
				credentialsManager.setMBOSettings(response.getLocationSettings());				
				countdown.countDown();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String requestTag) {
				requestException = new ApplicationException(exception.getMessage(), requestException);
				countdown.countDown();
			}
		});
	}
	
	private void getMBOTabs() {
		// If an async request is being processed, cancel it before starting a new one
		if (asyncGetClientModeTabRequest != null) {
			asyncGetClientModeTabRequest.cancel();
		}
		// Fetch Tabs data
		this.asyncGetClientModeTabRequest = new AsyncGetClientModeTabRequest(
				TAG, 
				this.credentialsManager
		);
		this.asyncGetClientModeTabRequest.execute(new ServerRequestTaskListener<GetClientModeTabResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetClientModeTabResponse response, String requestTag) {
				// The tabs are stored in the credentials manager before the count drops, in the
				// same way as the other three requests.
				credentialsManager.setScheduleTabs(response.getMboTabs());
				countdown.countDown();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String requestTag) {
				requestException = new ApplicationException(exception.getMessage(), requestException);
				countdown.countDown();
			}
		});
	}
	
	private void getMBOSiteClientAlerts() {
		// If an async request is being processed, cancel it before starting a new one
		if (asyncGetStudioBillingInfoRequiredRequest != null) {
			asyncGetStudioBillingInfoRequiredRequest.cancel();
		}		
		// Fetch studio client alerts
		this.asyncGetStudioBillingInfoRequiredRequest = new AsyncGetStudioBillingInfoRequiredRequest(
				TAG, 
				this.credentialsManager
		);
		this.asyncGetStudioBillingInfoRequiredRequest.execute(new ServerRequestTaskListener<GetStudioBillingInfoRequiredResponse>() {							
			@Override
			public void onServerRequestTaskComplete(GetStudioBillingInfoRequiredResponse response, String requestTag) {
				// Stores a copy of the returned alerts list, not the response's own list.
				credentialsManager.setClientAlerts(new ArrayList<>(response.getClientAlerts()));
				countdown.countDown();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String requestTag) {
				requestException = new ApplicationException(exception.getMessage(), requestException);
				countdown.countDown();
			}
		});
	}
	
	
	private void waitForOtherThreads() {
		// The wait runs on a new thread so that blocking on the latch never holds up the thread
		// that started the requests.
		Thread t = new Thread(new Runnable() {
	    	@Override
	    	public void run() {
				try {
					// The result of the timed wait is not checked. If some requests are still
					// pending after 10 seconds, the round is reported with the data and errors
					// that have arrived by then.
					countdown.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					requestException = new ApplicationException(e.getMessage(), requestException);
				}
				// Return to UI Thread
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Return to listener
						if (listener != null) {
							// Errors take priority over a required login, and a required login
							// takes priority over success, so exactly one callback is made per
							// round when a listener is set.
							if (requestException != null) {
								listener.locationInfoRequestFinishedWithErrors(requestException);
							} else if (requestLogin) {
								listener.locationInfoRequestForUserValidation(credentialsManager);
								// Reset here so that a later fetch that does not need a login is
								// reported as finished.
								requestLogin = false;
							} else {
								listener.locationInfoRequestFinished(credentialsManager);
							}
						}
					}
				});
	    	}
	    });
	
		t.start();
	}
	
	// -----------------------------------------------------------------------
	// Listener interface
	// -----------------------------------------------------------------------
	/**
	 * Defines the interface for the callbacks relating to the asynchronous server requests
	 * to get location information
	 * 
	 */
	public interface LocationInfoViewDomainListener {
		/**
		 * Called with the credentials manager after every MBO request has either stored its data
		 * or the wait has timed out, with no error recorded.
		 */
		public void locationInfoRequestFinished(CredentialsManager manager);
		public void locationInfoRequestFinishedWithErrors(Exception exception);
		public void locationInfoRequestForUserValidation(CredentialsManager manager);
	}
}
