/*
 * Binds the image processing service and waits for the connection. On success the caller receives
 * the bound connection; on any failure it receives null.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.multishotcamera.ImageProcessingService;

import logging.TaggedLogger;

public class ImageProcessingConnector {
  protected static final TaggedLogger LOG = TaggedLogger.forName(ImageProcessingConnector.class.getSimpleName());

  public static ImageProcessingServiceConnection bindImageProcessingService(final Context context) {
    final ImageProcessingServiceConnection imageProcessingServiceConnection = new ImageProcessingServiceConnection();
    // BIND_AUTO_CREATE creates the service if it is not running; a false return means no binding
    // was made, so there is nothing to unbind.
    if (context.bindService(new Intent(context, ImageProcessingService.class), imageProcessingServiceConnection, Context.BIND_AUTO_CREATE)) {
      try {
        // An interrupt during the wait unbinds the half-made binding so it is not left open.
        imageProcessingServiceConnection.waitForService();
      } catch (InterruptedException e) {
        LOG.errorWithThrowable("Error waiting for connection to ImageProcessingService", e);
        AppConfig.reportHandledException(e);
        context.unbindService(imageProcessingServiceConnection);
        return null;
      }
    } else {
      LOG.errorWithThrowable("Error connecting to ImageProcessingService", null);
      return null;
    }
    return imageProcessingServiceConnection;
  }
}
