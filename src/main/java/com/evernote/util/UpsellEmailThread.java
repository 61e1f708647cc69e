/*
 * Background thread that asks the account's service session to send an upsell email, unless one
 * was sent within the last three days.
 */
package com.evernote.util;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;

class UpsellEmailThread extends Thread
{

	final AbstractAccount account;

	UpsellEmailThread(final AbstractAccount account)
	{
		super();
		this.account = account;
	}

	@Override
	public void run()
	{
		// 259200000 ms is 3 × 24 × 3600 × 1000. A last email two days ago is 172800000 ms back,
		// under the limit, so nothing is sent.
		try
		{
			// let's limit these to 3 days
			if (System.currentTimeMillis() - account.getAccountInfo().getLastUpsellEmailTime() < 259200000L)
			{
				DesktopEmailSender.LOG.warnWithThrowable("sendDesktopEmail - not enough time elapsed since last email; not sending email", null);
				return;
			}
			//throws exception if fails
			EvernoteService.getSession(account).sendUpsellEmail();
			// The timestamp is saved only after sendUpsellEmail returns; a failed send leaves it
			// unchanged, so the next run tries again.
			account.getAccountInfo().setLastUpsellEmailTime(System.currentTimeMillis());
		} catch (final Exception e)
		{
			DesktopEmailSender.LOG.errorWithThrowable("sendDesktopEmail - exception thrown sending upsell email: ", e);
		}
	}
}
