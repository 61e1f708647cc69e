/*
 * Schedules a later resend of the account's stored Google purchase data on the main thread,
 * spacing resends further apart as the failure count kept in BillingPreference grows.
 */
package com.evernote.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evernote.client.AbstractAccount;

/**
 * Retries sending a Google purchase to the service later (setAlarm), waiting longer after each failed resend.
 */
public class BillingHelper {
    /** For accounts without billing: nothing is retried. */
    public static final BillingHelper NO_OP = new BillingHelper(null);

    private static final long BASE_DELAY_MS = 60 * 1000L;
    private static final long MAX_DELAY_MS = 60 * 60 * 1000L;

    private final AbstractAccount mAccount;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BillingHelper(AbstractAccount account) {
        mAccount = account;
    }

    public void setAlarm(final Context context) {
        if (mAccount == null) {
            return;
        }
        final BillingPreference billingPref = mAccount.getBillingUtil().getBillingPref();
        int failures = billingPref.getGoogleResendFailureCount();
        // Sixty seconds doubled once per earlier failure, with the shift capped at 6 so it cannot
        // overflow: 0 failures gives 60 s, 3 give 480 s, and from 6 on 3840 s is cut to the
        // one-hour cap.
        long delay = Math.min(BASE_DELAY_MS << Math.min(failures, 6), MAX_DELAY_MS);
        // Each scheduled resend counts as one more failure.
        billingPref.setGoogleResendFailureCount(failures + 1);
        // Drops any resend still queued, so a helper holds at most one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAccount.getBillingUtil().resendGooglePurchaseData(context.getApplicationContext(), null);
            }
        }, delay);
    }
}
