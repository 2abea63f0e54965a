package com.weldaza.fma.util;

/**
 * this interface is a observer listener for download image
 * 
 */
public interface ImageHttpAsyncObserverListener{

	/**
	 * Progress as a percentage.
	 */
	public void modelInProgress(int percentageProgress);
	
	public void modelFinished(HttpImageAsync model);
	
	/**
	 * Gives the model and a message id describing the failure.
	 */
	void modelFinishedWithError(HttpImageAsync model, int _msgId);
}
