package com.weldaza.fma.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Basic ImageDownloadObserver sets the downloaded bitmap on the image and does
 * nothing on progress or error.
 * Override the at least modelFinishedWithError() and maybe modelInProgress()
 * in order to handle errors or status.
 */
public class ImageDownloadObserver implements ImageHttpAsyncObserverListener{

	/**
	 * The url this observer expects; it is compared with the view tag.
	 */
	protected final String url;
	private final ImageView image;

	public ImageDownloadObserver(final String url, ImageView image) {
		this.image = image;
		this.url = url;
	}

	/**
	 * No-op; subclasses may report progress here.
	 */
	@Override
	public void modelInProgress(int progress) {

	}

	/**
	 * Assumes the image has a non-null tag; a null tag throws NullPointerException.
	 */
	@Override
	public void modelFinished(HttpImageAsync model) {
		// if the url downloaded is correspondent with the tag
		if(image.getTag().equals(url)) {
			final Bitmap bm = model.getImageResponse();
			// Posted so the view is updated on the UI thread.
			image.post(new Runnable() {
				@Override
				public void run() {
					image.clearColorFilter();
					image.setImageBitmap(bm);
				}
			});
		}
	}

	/**
	 * No-op; subclasses should handle errors here.
	 */
	@Override
	public void modelFinishedWithError(HttpImageAsync model, int _msgId) {

	}

}
