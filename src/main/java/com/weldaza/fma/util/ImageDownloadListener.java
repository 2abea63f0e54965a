package com.weldaza.fma.util;

import android.graphics.Bitmap;

/**
 * Callback for image download results.
 */
public interface ImageDownloadListener {

  /**
   * Method called when a image download was succeed
   */
  public void downloadSucceded(Bitmap bitMap);

  /**
   * Method called when a image download finish with error
   *
   * @param imageUrl the image url that is being download
   */
  public void downloadFinishedWithError(String imageUrl);
}
