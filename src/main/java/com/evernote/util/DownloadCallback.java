/*
 * Receives the result of one bitmap download, caches it under the requested uri and hands success
 * or failure to the image listener on the main thread.
 */
package com.evernote.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import cache.BitmapCache;
import download.DownloadEventListener;

class DownloadCallback implements DownloadEventListener
{

	final BitmapCache cache;
	final String uri;
	final ImageLoader.ImageLoadListener imageListener;
	final ImageView image;
	final int flags;

	DownloadCallback(final BitmapCache cache, final String uri, final ImageLoader.ImageLoadListener imageListener, final ImageView image, final int flags)
	{
		this.cache = cache;
		this.uri = uri;
		this.imageListener = imageListener;
		this.image = image;
		this.flags = flags;
	}

	/**
	 * Only resources[0] is used, and only if it is a Bitmap. An empty array, another type or any
	 * exception while caching leads to the failure post below.
	 */
	@Override
	public void notifyEvent(final Uri eventUri, final int source, final Object tag, final long eventMask, final Object[] resources)
	{
		try
		{
			if (resources.length != 0 && resources[0] instanceof Bitmap)
			{
				// The bitmap is put in the cache before the listener is told, so later loads of
				// the same uri are served from the cache.
				final Bitmap bitmap = (Bitmap) resources[0];
				// update cache to share with other callers/consumers
				cache.put(uri, bitmap);
				//-----------------------------------------------------------
				// ImageLoadListener call moved to MAIN (UI) THREAD
				//-----------------------------------------------------------
				ImageLoader.MAIN_HANDLER.post(new PostBitmapRunnable(this, bitmap));
				// This return is what keeps a successful load from also posting a failure.
				return;
			}
		} catch (final Exception e)
		{
			ImageLoader.LOG.errorWithThrowable("loadImage - exception thrown during call to notifyEvent: ", e);
		}
		// no bitmap
		//-----------------------------------------------------------
		// ImageLoadListener call moved to MAIN (UI) THREAD
		//-----------------------------------------------------------
		ImageLoader.MAIN_HANDLER.post(new PostFailureRunnable(this));
	}
}
