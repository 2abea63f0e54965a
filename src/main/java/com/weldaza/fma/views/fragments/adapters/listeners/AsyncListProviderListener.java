/*
 * Callback contract through which an async list provider hands back a built adapter, or an error
 * message, together with itself.
 */
package com.weldaza.fma.views.fragments.adapters.listeners;

import android.widget.ListAdapter;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

public interface AsyncListProviderListener {
	public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> task, ListAdapter adapter);
	public void onAsyncCallError(AsyncListAdapterProvider<?, ?> task, String errorMessage);
}
