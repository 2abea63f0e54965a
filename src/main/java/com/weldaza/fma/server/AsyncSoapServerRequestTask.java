/*
 * Base for SOAP/XML requests whose parsed responses carry a success flag, status and message. The
 * constructor fixes the full service URL and SOAP action, and by default makes unsuccessful
 * responses fail. Each run first makes sure gym credentials exist, fetching gym info synchronously
 * when they are missing. It then has the subclass build the SOAP message, posts it, has the
 * subclass parse the reply reader, and raises ApplicationException for a null or unsuccessful
 * response. The reader is closed on every path, and subclasses can reshape the error code and
 * message through the two protected getters.
 */
package com.weldaza.fma.server;

import android.os.SystemClock;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.util.HttpUtil;

import java.io.IOException;
import java.io.Reader;

/**
 * Perform asynchronous call to the MindBody servers that use the SOAP/XML API.
 * 
 *
 * @param <P> type of parameter to pass to background task
 * @param <R> type of values returned from server
 */
public abstract class AsyncSoapServerRequestTask<P, R extends BaseMindBodyResponse> 
        extends AsyncServerRequestTask<P, R> {
	
    private static final String TAG = AsyncSoapServerRequestTask.class.getSimpleName();

    private CredentialsManager credentialsManager;
	
	private String serviceUrl;
	private String soapAction;
	
	
	public AsyncSoapServerRequestTask(final String tag, 
			final String relativeServiceUrl, final String soapAction, 
			final CredentialsManager credentialsManager,
			final P parameter, boolean cacheEnable) {
		super(tag, parameter, cacheEnable);
		
		// Plain concatenation: no separator is inserted between the base URI and the relative URL.
		this.serviceUrl = ApplicationConstants.BASE_SOAP_SERVER_URI + relativeServiceUrl;
		this.soapAction = soapAction;	
		this.credentialsManager = credentialsManager;
		
		// Subclasses may call setThrowExceptionIfNoSuccess(false) after this constructor; then
		// only a null response counts as an error.
		setThrowExceptionIfNoSuccess(true);
    }	
	
	public AsyncSoapServerRequestTask(final String tag, 
			final String relativeServiceUrl, final String soapAction, 
			final CredentialsManager credentialsManager,
			final P parameter) {
		this(tag, relativeServiceUrl, soapAction, credentialsManager, parameter, false);
	}	

    @Override
	protected R executeServerRequest(P parameter) throws Exception {
        long initialTime = SystemClock.uptimeMillis();
        
        GymCredentials gymCredentials = credentialsManager.getGymCredentials();
        // Missing credentials trigger a blocking gym info request on the current thread, which is
        // the background thread when called through execute.
        if (gymCredentials == null) {
            // first fetch gym credentials
            AsyncGetGymInfoRequest gymInfoRequest = new AsyncGetGymInfoRequest("GetGymInfo", credentialsManager.getGymId(), credentialsManager);
            // Any exception from this fetch propagates and fails the whole request before a
            // message is built.
            gymInfoRequest.syncExecute();
            
            // read gym credentials again after fetching gym info
            gymCredentials = credentialsManager.getGymCredentials();
        }
        
        // If the fetch still left no credentials, null is passed to buildSoapMessage.
        String soapMessage = buildSoapMessage(gymCredentials, parameter);
        R response = null;
        Reader soapResponseReader = null;
        try {
        	soapResponseReader = HttpUtil.executeHttpSoapRequest(serviceUrl, soapAction, soapMessage);
        	response = parseResponse(soapResponseReader);

            if (LogConstants.DEBUG_PARSER)
            	Log.d(TAG, "parse response = " + response);
            
            long elapsedTime = SystemClock.uptimeMillis() - initialTime;
            Log.d(TAG, "request completed in " + elapsedTime + " millisec, soapAction= " + soapAction);
            
            // The check comes after logging, so even failing responses are logged; its exception
            // is thrown inside the try, so the reader is still closed.
            throwExceptionIfError(response);
        } finally {
        	// The reader is null if the HTTP call itself threw, so there is nothing to close.
        	if (soapResponseReader != null) {
        		try {
					soapResponseReader.close();
				} catch (IOException e) {
					// A close failure is only logged, so it never hides the parsed response or an
					// earlier exception.
					Log.w(TAG, "Exception closing Reader", e);
				}
        	}
        }

		return response;
	}
	
	/**
	 * Throw an ApplicationException if the response is null or if <code>throwExceptionIfNoSuccess</code>
	 * is set to true and the response is not successful.
	 * 
	 * @param response the parsed response
	 * @throws ApplicationException	in case of error
	 */
	private void throwExceptionIfError(BaseMindBodyResponse response) throws ApplicationException {
		String errorCode = null;
		String erroMessage = null;
		boolean error = false;
		
		// A null response is always an error, whatever the flag says.
		if (response == null) {
			error = true;
			errorCode = "MindBody.UnexpectedServerResponse";
			erroMessage = "Unexpected server response";
		} else if (isThrowExceptionIfNoSuccess() && !response.isSuccess()) {
			error = true;
			// The code is a fixed prefix, a dot and the response status, so a status named Fail
			// gives the prefix followed by ".Fail".
			errorCode = getDetailedErrorCode(response);
			erroMessage = getDetailedErrorMessage(response);
		}

		if (error) {
			throw new ApplicationException("Error in response for action =" + soapAction,
					errorCode, erroMessage);
		}
	}
	
	protected String getDetailedErrorCode(BaseMindBodyResponse baseReponse) {
		return "MindBody." + baseReponse.getStatus();
	}

	protected String getDetailedErrorMessage(BaseMindBodyResponse baseResponse) {
		return baseResponse.getMessage();
	}	

	/** Build the soap message from parameter. */
	protected abstract String buildSoapMessage(GymCredentials gymCredentials, P parameter);
	
	/** Parse the soap response. */
	protected abstract R parseResponse(Reader xmlReader) throws Exception;
	
	protected CredentialsManager getCredentialsManager() {
        return credentialsManager;
    }
	
	protected boolean isThrowExceptionIfNoSuccess() {
        return throwExceptionIfNoSuccess;
    }

    protected void setThrowExceptionIfNoSuccess(boolean throwExceptionIfNoSuccess) {
        this.throwExceptionIfNoSuccess = throwExceptionIfNoSuccess;
    }

	
    /**
     * Declared false, but the constructor sets it to true before any request can run.
     */
    private boolean throwExceptionIfNoSuccess;
}
