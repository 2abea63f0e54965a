/*
 * Builds one full GET URI from a relative API path and query parameters when the task is created,
 * so the inherited base task's parameter is that URI string. Each run fetches the URI as a JSON
 * object, throws if the JSON reports an error, and hands the object to the subclass's
 * parseResponse. Caching, listener dispatch and threading come from the base class.
 */
package com.weldaza.fma.server;

import android.os.SystemClock;
import android.util.Log;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Perform asynchronous call to the MindBody servers that use the "simple" RESTful API.
 *
 * @param <R> type of values returned from server
 */
public abstract class AsyncSimpleJsonServerRequestTask<R> 
    extends AsyncServerRequestTask<String, R> {

    private static final String TAG = AsyncSimpleJsonServerRequestTask.class.getSimpleName();

    /**
     * Build a new simple JSON request task.
     */
    public AsyncSimpleJsonServerRequestTask(final String tag, 
    		final String relativeApiMethodUri, List<NameValuePair> uriParams,
    		boolean cacheEnable) {
        // The URI is built by a static helper because it must exist before the super call; it is
        // fixed here, so every later execute reuses the same string.
        super(tag, buildFullUri(relativeApiMethodUri, uriParams), cacheEnable);
    }
    
    public AsyncSimpleJsonServerRequestTask(final String tag, 
    		final String relativeApiMethodUri, List<NameValuePair> uriParams) {
    	this(tag, relativeApiMethodUri, uriParams, false);
    }

    @Override
    protected R executeServerRequest(String fullUri) throws Exception {
        long initialTime = SystemClock.uptimeMillis();

        JSONObject jsonObject = HttpUtil.executeHttpGetJSONObjectRequest(fullUri);
        // This check runs before parsing, so parseResponse only sees objects without a reported
        // error, and the thrown exception reaches the base task's error path.
        JsonUtil.throwExceptionIfError(jsonObject);

        R values = parseResponse(jsonObject);

        // The elapsed time covers both the HTTP call and the parsing.
        long elapsedTime = SystemClock.uptimeMillis() - initialTime;
        Log.d(TAG, "request completed in " + elapsedTime + " millisec, uri= " + fullUri);

        if (LogConstants.DEBUG_PARSER)
            Log.d(TAG, "parsed response= " + values);

        return values;
    }

    protected abstract R parseResponse(JSONObject jsonObject);
    
    private static String buildFullUri(String realtiveApiMethodUri, List<NameValuePair> uriParams) {
    	// A null list is replaced by a new empty one, so the format pair is always present.
    	if (uriParams == null) {
    		uriParams = new ArrayList<NameValuePair>();
    	}
    	
    	// add format parameter
    	uriParams.add(new BasicNameValuePair("format", "json"));
    	// The format pair is added to the caller's own list, so that list is changed by building
    	// the task.
    	return HttpUtil.buildFullUri(ApplicationConstants.BASE_JSON_SERVER_URI, realtiveApiMethodUri, uriParams);
    }
}
