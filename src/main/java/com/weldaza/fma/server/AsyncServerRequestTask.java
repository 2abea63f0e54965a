package com.weldaza.fma.server;

import android.os.AsyncTask;
import android.util.Log;

import java.util.LinkedList;

/**
 *  Base class used to perform asynch server requests, can return a result value
 *  that is "complex" (any object - often JSON or XML object).
 *
 * @param <P> type of parameter to pass to background task
 * @param <R> type of values returned from server
 */
public abstract class AsyncServerRequestTask<P, R> {

    private static final String TAG = AsyncServerRequestTask.class.getSimpleName();

    /**
     * One minute during which a cached response is served without contacting the server.
     */
    private static final long DEFAULT_CACHE_DURATION = 1 * 60 * 1000;
    /**
     * Fifteen minutes after expiry during which stale data is still returned while a refresh runs.
     */
    private static final long EXTRA_CACHE_DURATION = 15 * 60 * 1000;


    /**
     * Invoked when the async task is complete, and values are ready or when an error occurred
     *
     * @param <R> type of values returned from server
     */
    public interface ServerRequestTaskListener<R> {
        void onServerRequestTaskComplete(R values, String tag);
        void onServerRequestTaskError(Exception exception, String tag);
    }    	
    
    /** request is completed and the response came from cache */
    public static final int RESPONSE_FROM_CACHE = 1;   
    /** request is completed and the response came from the server */
    public static final int RESPONSE_FROM_SERVER = 2;
    /** request is not completed and we already returned a cached result, waiting for the server */
    public static final int REPONSE_FROM_CACHE_WAITING_SERVER = 3;	
	
    //
    // internal members
    //    
    private InternalRequestTask internalRequestTask;
    private LinkedList<ServerRequestTaskListener<R>> listeners;
    private String tag;
	private P param;
	private boolean cacheEnable;

	//
	// cache support
	//
	private R cachedResponse;
	private long cacheExpirationTime;

    public AsyncServerRequestTask(final String tag, final P param, final boolean cacheEnable) {
        this.tag = tag;
		this.listeners = new LinkedList<ServerRequestTaskListener<R>>();
		this.param = param;
		this.cacheEnable = cacheEnable;
    }
	
	public AsyncServerRequestTask(final String tag, final P param) {
		this(tag, param, false);
	}

    /**
     * Runs on the calling thread and skips the cache, the listener list and the in-flight task.
     */
    public R syncExecute() throws Exception {
        return executeServerRequest(param);
    }

    /**
     * Async execute using the cache logic
     */
	public int execute(final ServerRequestTaskListener<R> listener) {
		return execute(listener, false);
	}    
	
	/**
	 * Perform an asynchronous request to the server and invoke the listener.
	 * 
	 * If the cache is enabled, the cache logic is used: if data is available it's used,
	 * otherwise the server is queried and the cache is updated when the response comes back.<br>
	 * <b>Note that if you <u>don't</u> want to use the logic of the cache (I.e. returning immediate cached response if any are available)
	 * you MUST set the <code>bypassCache</code> parameter to true.</b>
	 * <br>
	 * <br>
	 * The rules in cache mode are as follow:
	 * <ul>
	 * 	<li>If there is a response in cache that has not expired, then it's served.</li>
	 *  <li>If there is no response in cache yet (<code>null</code> cached response) then query the server.</li>
	 *  <li>If there is a response in cache that has expired less than <code>EXTRA_CACHE_DURATION</code> 
	 *  milliseconds ago, it's returned but we still also query the server for new values.</li>
	 *  <li>If there is a response in cache that has expired more than 
	 *  <code>EXTRA_CACHE_DURATION</code> milliseconds ago, query the server.
	 * </ul>
	 * 
	 * Note that we enter the last two cases <b>only if there is no request in progress</b> for this AsyncServerRequestTask.
	 *
	 * If there is a request in progress for this AsyncServerRequestTask and the cache is not enabled
	 * bypassCache has no effect, the listener will be called when the server response come back.
	 *
     * @param listener called when request is completed or failed.
     * @param bypassCache allow to bypass the cache logic, the real request will be made blindly
     * @return {@link #RESPONSE_FROM_CACHE} if response came from cache, {@link #RESPONSE_FROM_SERVER} if response came directly from server,
     * or {@link #REPONSE_FROM_CACHE_WAITING_SERVER} if an old cached result is returned but request is still performed for new result
     */
	public int execute(final ServerRequestTaskListener<R> listener, final boolean bypassCache) {
		int responseType = RESPONSE_FROM_CACHE;
		
		// Rejected before any state changes, so a null never enters the listener list.
		if (listener == null) {
			throw new NullPointerException("The listener can not be null");
		} else if (this.isCacheEnable() && !bypassCache) {
			long now = getCurrentTimeMillis();

			// if there is a cached value
			if ((getCachedResponse() != null) && (now < cacheExpirationTime)) {
				listener.onServerRequestTaskComplete(getCachedResponse(), tag);
			} // no cached data or cached data expired
			else {
				// add the listener to the pool and start the async task if no request
				// is in progress, it will automatically query the server
				addListener(listener);
				// Only one request runs at a time; later callers just join the listener list and
				// share its result.
				if (internalRequestTask == null) {
					// start the task that will query the server
					// and later will call the listeners
					internalRequestTask = new InternalRequestTask();
					internalRequestTask.execute(param);

					// if the expired response is still within the extra duration
					if ((getCachedResponse() != null) && (now < cacheExpirationTime + getExtraCacheDuration())) {
						// then send it to the listener but later we'll also send the
						// results from the server
						listener.onServerRequestTaskComplete(getCachedResponse(), tag);
						// This listener is called twice: once now with stale data and once when
						// the server answers.
						responseType = REPONSE_FROM_CACHE_WAITING_SERVER;
					} else {
						responseType = RESPONSE_FROM_SERVER;
					}
				} else {
					// A request is already in flight, so even stale cached data is not sent; the
					// listener waits for the server answer.
					responseType = RESPONSE_FROM_SERVER;
				}
			}
		} else {
			// if cache is not enabled 
			
			if (internalRequestTask == null) {
				addListener(listener);
				internalRequestTask = new InternalRequestTask();
				internalRequestTask.execute(param);
			} else {
				// add the listener to the pool (will be called later when server responds)
				addListener(listener);
			}

			responseType = RESPONSE_FROM_SERVER;
		}
		return responseType;
	}

    /**
     * Cancel the thread if there's one running and clear the list of listeners.
     */
    public void cancel() {
        if (internalRequestTask != null) {
            cancelInternalRequestTask();
        }

        // Done after the cancellation so that no listener is left waiting for a task that will
        // never finish.
        listeners.clear();
    }

    /**
     * To be called when a single listener cancel his request.
     * @param listener the listener to remove
     */
    public void cancel(ServerRequestTaskListener<R> listener) {
        removeListener(listener);
    }

    public String getTag() {
        return tag;
    }

	public boolean isCacheEnable() {
		return cacheEnable;
	}

	protected void onServerRequestTaskComplete(R values) {
        for (ServerRequestTaskListener<R> listener : listeners) {
            listener.onServerRequestTaskComplete(values, tag);
        }
        // Clearing the list and nulling the task lets the next execute start a fresh request.
        listeners.clear();
        internalRequestTask = null;
		
		if (isCacheEnable()) {
			// reset next time request date
			cacheExpirationTime = getCurrentTimeMillis() + getCacheDuration();
			setCachedResponse(values);
		}
	}

    protected void onServerRequestTaskError(Exception exception) {
        Log.w(TAG, exception);

        for (ServerRequestTaskListener<R> listener : listeners) {
            listener.onServerRequestTaskError(exception, tag);
        }
        // Errors leave the previous cached response and its expiry untouched.
        listeners.clear();
        internalRequestTask = null;
    }

    protected void onServerRequestTaskCancelled() { }

	protected long getCacheDuration() {
		return DEFAULT_CACHE_DURATION;
	}
	
	protected R getCachedResponse() {
		return cachedResponse;
	}

	protected void setCachedResponse(R cachedResponse) {
		this.cachedResponse = cachedResponse;
	}
	
	protected long getExtraCacheDuration() {
		return EXTRA_CACHE_DURATION;
	}

	private void addListener(ServerRequestTaskListener<R> listener) {
		// Registering the same listener twice would make it receive the result twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

    private void removeListener(ServerRequestTaskListener<R> listener) {
        if (listeners.remove(listener)) {
            if (internalRequestTask != null) {
                // if request is in progress and no other listener is waiting for it,
                // then cancel the current request
                if (listeners.isEmpty()) {
                    cancelInternalRequestTask();
                }
            }
        }
    }

    private void cancelInternalRequestTask() {
        internalRequestTask.cancel(true);
        internalRequestTask = null;
    }
		
	private long getCurrentTimeMillis() {
		// Uses a monotonic clock, so cache expiry is unaffected by changes to the wall clock;
		// values only compare against each other, not against dates.
		return System.nanoTime() / 1000000L;
	}

    /**
	 * Execute the request to the server.
	 * Called from the background task on every <code>execute</code> that starts a request,
	 * and directly from <code>syncExecute</code>.
     *
	 * @param parameter the parameter to build the request
	 * @throws Exception in case of error in the request
	 */
    protected abstract R executeServerRequest(P parameter) throws Exception;

    /**
     * There's only one single InternalRequestTask per request, so no concurrent access possible.
     */
    private class InternalRequestTask extends AsyncTask<P, Void, R> {

        private Exception exception;

        @Override
        protected R doInBackground(P... params) {

            final P parameter = params[0];
            R values = null;

            try {
                values = executeServerRequest(parameter);              
            } catch (Exception e) {
                exception = e;
            } 

            return values;
        }

        @Override
        protected void onPostExecute(R result) {
            // Any exception caught in the background is reported on the UI thread, even though
            // doInBackground returned null.
            if (exception != null) {
                onServerRequestTaskError(exception);
            } else {
                onServerRequestTaskComplete(result);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the listeners are not called at
            // all.
            onServerRequestTaskCancelled();
        }

    }
}
