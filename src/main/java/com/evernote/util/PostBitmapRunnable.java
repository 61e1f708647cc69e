/*
 * Runs on the main thread to pass a downloaded bitmap, with the callback's uri, view and flags, to
 * its image listener.
 */
package com.evernote.util;

import android.graphics.Bitmap;

class PostBitmapRunnable implements Runnable
{

	final DownloadCallback download;
	final Bitmap bitmap;

	PostBitmapRunnable(final DownloadCallback download, final Bitmap bitmap)
	{
		this.download = download;
		this.bitmap = bitmap;
	}

	@Override
	public void run()
	{
		download.imageListener.onBitmapLoaded(download.uri, download.image, bitmap, download.flags);
	}
}
