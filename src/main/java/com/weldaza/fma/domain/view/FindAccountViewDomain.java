/*
 * Searches the server for clients matching a first and last name and passes the response or error
 * to an optional listener. findClient cancels any pending search before starting a new one, so
 * only the latest search is live. cancelRequests lets the owner stop it, for example when the
 * screen goes away.
 */
package com.weldaza.fma.domain.view;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientsMatchingNamesRequest;

public class FindAccountViewDomain extends ViewDomain {
	public interface FindAccountViewDomainListener {
		public void asyncGetClientsMatchingNamesRequestRequestFinished(
				GetClientsMatchingNamesResponse response);

		public void asyncGetClientsMatchingNamesRequestFinishedWithErrors(
				Exception pException);
	}

	protected final static String TAG = FindAccountViewDomain.class
			.getSimpleName();
	/**
	 * May be null; both callbacks check it before use.
	 */
	private FindAccountViewDomainListener listener;

	/* Model Objects */
	private CredentialsManager credentialsManager;

	/* Server Requests */
	private AsyncGetClientsMatchingNamesRequest mAsyncGetClientsMatchingNamesRequest;

	public FindAccountViewDomain(CredentialsManager credentialsManager,
			FindAccountViewDomainListener listener) {
		this.credentialsManager = credentialsManager;
		this.listener = listener;
	}

	// // SERVER REQUESTS
	public void cancelRequests() {
		// The field is also nulled, so a later findClient does not cancel the same task again.
		if (mAsyncGetClientsMatchingNamesRequest != null) {
			mAsyncGetClientsMatchingNamesRequest.cancel();
			mAsyncGetClientsMatchingNamesRequest = null;
		}
	}

	public void findClient(String firstName, String lastName) {
		// A search still running is cancelled, so results from an older name pair do not arrive
		// after a newer one starts.
		if (mAsyncGetClientsMatchingNamesRequest != null) {
			mAsyncGetClientsMatchingNamesRequest.cancel();
		}
		mAsyncGetClientsMatchingNamesRequest = new AsyncGetClientsMatchingNamesRequest(
				TAG, credentialsManager, firstName, lastName);
		mAsyncGetClientsMatchingNamesRequest
				.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetClientsMatchingNamesResponse>() {
					@Override
					public void onServerRequestTaskComplete(
							GetClientsMatchingNamesResponse result, String tag) {
						// The field is not cleared here, so the next findClient calls cancel on
						// this finished task.
						if (listener != null) {
							listener.asyncGetClientsMatchingNamesRequestRequestFinished(result);
						}
					}

					@Override
					public void onServerRequestTaskError(Exception pException,
							String tag) {
						if (listener != null) {
							listener.asyncGetClientsMatchingNamesRequestFinishedWithErrors(pException);
						}
					}
				});
	}
}
