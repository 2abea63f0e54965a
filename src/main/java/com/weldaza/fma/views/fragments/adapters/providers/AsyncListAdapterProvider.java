/*
 * Base for list screens that fetch a server response and build a list adapter from it.
 * startRequest cancels any request in flight, asks the subclass for a new one and registers itself
 * as that request's listener. On success it starts a thread that runs waitForOtherThreads, then
 * posts back through the handler to build the adapter and pass it to the listener. Errors go
 * straight to the listener as a message. The built adapter is stored so subclasses can refill it
 * on later loads.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;

import java.util.Date;

public abstract class AsyncListAdapterProvider<K, T extends BaseMindBodyResponse> implements AsyncServerRequestTask.ServerRequestTaskListener<T> {
	
	private String TAG = this.getClass().getSimpleName();
	private AsyncListProviderListener listener;
	private AsyncSoapServerRequestTask<K, T> request;
	private ListAdapter adapter;
	private Context context;
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so adapter creation
	 * and success callbacks run on that thread; construct it on the UI thread.
	 */
	protected Handler mHandler = new Handler();
	protected K params;
	protected Date startDate;
	
	private MBOTab mboTab;

	public AsyncListAdapterProvider(Context ctx, MBOTab mboTab) {
		this.context = ctx;
		this.mboTab = mboTab;
	}
	
	public void startRequest() {
		if (request != null) {
			request.cancel();
		}

		request = createRequest();

		request.execute(this);
	}
	
	public void cancelRequest() {
		if (request != null) {
			// Unlike startRequest, this also drops the reference, so a later cancelRequest does
			// nothing.
			request.cancel();
			request = null;
		}
	}
	
	/**
	 * Hook run on a background thread before the adapter is built; it does nothing unless
	 * overridden.
	 */
	protected void waitForOtherThreads() {};
	
	@SuppressWarnings("unused")
	public AsyncListProviderListener getAsyncListAdapterListener() {
		return listener;
	}
	
	public void setAsyncListAdapterListener(AsyncListProviderListener listener) {
		this.listener = listener;
	}

	@Override
	public void onServerRequestTaskComplete(final T response, String taskTag) {
		// With no listener set, a successful response is dropped and no adapter is built.
		if(listener != null) {
			// A separate thread is used so that an overriding wait, such as a latch, does not
			// block the thread the request delivers on.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					waitForOtherThreads();
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							adapter = createListAdapter(response);
							listener.onAsyncCallSuccess(AsyncListAdapterProvider.this, adapter);
						}
					});
				}
			});

			t.start();
		}
	}
	
	@Override
	public void onServerRequestTaskError(Exception exception, String taskTag) {
		if(listener != null) {
			listener.onAsyncCallError(AsyncListAdapterProvider.this, getErrorMessageFromException(exception));
		}
	}
	
	protected abstract BaseAdapter createListAdapter(T response);
	protected abstract AsyncSoapServerRequestTask<K, T> createRequest();
	protected abstract String getErrorMessageFromException(Exception exception);
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	protected Context getContext() {
		return context;
	}
	
	public void setDateParam(Date date) {
		this.startDate = date;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}
	
	protected ListAdapter getAdapter() {
		return this.adapter;
	}
	
	public abstract Fragment getFragmentFromListPosition(ListView l, int position);
	
	/**
	 * Returns null by default; only subclasses that support expandable lists override it.
	 */
	public Fragment getFragmentFromListPosition(ExpandableListView l, int groupPosition, int childPosition) {
		return null;
	}

	public MBOTab getMboTab() {
		return mboTab;
	}

	public void setMboTab(MBOTab mboTab) {
		this.mboTab = mboTab;
	}
}
