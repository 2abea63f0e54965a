package com.weldaza.fma.server.api.json;

import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts a single message_id field and reports the server's success flag as the result.
 */
public class AsyncGcmReadMessageRequest extends AsyncSimpleJsonServerRequestTask<Boolean> {

	/**
	 * postData is passed to the base task as the request body; callers normally build it through
	 * the factory method below.
	 */
	public AsyncGcmReadMessageRequest(String tag, List<NameValuePair> postData) {
		super(tag, UriBuilder.buildRelativeGCMReadMessageUri(), postData);
	}

	/**
	 * get a request object ready to be used for a mark message as read action
	 * @param tag The tag you provide to identify the result in onResult
	 * @param messageId The identifier of the message to mark as read
	 * @return an initialized request object
	 */
	public static AsyncGcmReadMessageRequest getAsyncGcmReadMessageRequest(
			String tag, final String messageId) {
			//parameters list for executing the request
			List<NameValuePair> postData = new ArrayList<NameValuePair>(); 
			//Add the message id to the post data
			NameValuePair gymIDParam = new NameValuePair() {
				@Override
				public String getValue() {
					// The anonymous pair captures messageId, so the value is read when the request
					// is sent, not copied when the pair is built.
					return messageId;
				}
				
				@Override
				public String getName() {
					return "message_id";
				}
			};
		postData.add(gymIDParam);
		return new AsyncGcmReadMessageRequest(tag, postData);
	}

	@Override
	protected Boolean parseResponse(JSONObject response) {
		// The response is reduced to the success field alone; any other fields the server returns
		// are ignored.
		return JsonUtil.optBoolean(response, "success");
	}

}
