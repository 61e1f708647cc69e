/*
 * Runs on the main thread to report a failed download to the callback's image listener.
 */
package com.evernote.util;

class PostFailureRunnable implements Runnable
{

	final DownloadCallback download;

	PostFailureRunnable(final DownloadCallback download)
	{
		this.download = download;
	}

	@Override
	public void run()
	{
		download.imageListener.onLoadFailed(download.uri, download.image, download.flags);
	}
}
