/*
 * Simulates in-app billing without contacting a store. onStart waits 1.5 seconds on mHandler and
 * then pushes the fixed MOCK_PRICES map into the price subject that the parent fragment exposes.
 * purchaseItem shows the progress dialog built in buildDialog, then sleeps three seconds on a
 * worker thread. It then posts back to mHandler to dismiss dialogs, open the tier-upgrade
 * confirmation screen and finish the host activity.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.billing.prices.MockPrice;
import com.evernote.billing.prices.Price;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.HashMap;
import java.util.Map;

public class MockBillingFragment extends BillingFragment {
    /**
     * Shared, mutable static map keyed by SKU string. Only the four plus and premium SKUs below
     * are filled in.
     */
    public static final Map<String, Price> MOCK_PRICES = new HashMap<String, Price>();
    private static final String MOCK_BILLING_BEHAVIOR_RELAY = "MOCK_BILLING_BEHAVIOR_RELAY";

    static {
        MOCK_PRICES.put("plus_1mon", new MockPrice("$1.99"));
        MOCK_PRICES.put("plus_1year", new MockPrice("$19.99"));
        MOCK_PRICES.put("premium_1mon", new MockPrice("$5.99"));
        MOCK_PRICES.put("premium_1year", new MockPrice("$59.99"));
    }

    private ProgressDialog mProgressDialog;

    static MockBillingFragment newInstance() {
        return new MockBillingFragment();
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // progress dialog shown while the mock purchase runs
            case 4576:
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
                mProgressDialog.setIndeterminate(true);
                // The user can cancel the dialog, but the posted result runnable still runs after
                // the delay.
                mProgressDialog.setCancelable(true);
                return mProgressDialog;

            default:
                return super.buildDialog(id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        ToastUtils.showText("getting prices ...", Toast.LENGTH_SHORT);

        // fake up some prices
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPriceSubject().accept(MOCK_PRICES);
            }
        }, 1500);
    }

    @Override
    String getRxCacheKey() {
        return MOCK_BILLING_BEHAVIOR_RELAY;
    }

    @Override
    public void purchaseItem(final String internalSku, Activity activity) {
        betterShowDialog(4576);

        Thread t = new Thread() {
            public void run()
            {
                ToastUtils.showText("initiating purchase ... ", Toast.LENGTH_SHORT);

                try
                {
                    // Sleeping on the worker thread keeps the UI thread free while the dialog
                    // spins.
                    Thread.sleep(3000);
                }
                catch (Throwable t)
                {
                    // the delay only simulates a purchase, so an interruption is ignored
                }

                // The UI and activity work must happen on the handler's thread, not on this
                // worker.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the fragment detached during the delay, nothing is shown or started.
                        if (isAttachedToActivity()) {
                            betterRemoveAllDialogs();
                            ToastUtils.showText("You are testing using mock billing; you have NOT actually upgraded!",
                                    Toast.LENGTH_LONG);
                            BillingUtil util = getAccount().getBillingUtil();
                            Intent intent = util.generateTierUpgradeConfirmationIntent(mActivity, internalSku, mOfferCode);
                            mActivity.startActivity(intent);
                            // The host activity is closed once the confirmation screen has been
                            // launched.
                            mActivity.finish();
                        }
                    }
                });
            }
        };

        t.start();
    }

    @Override
    public int getDialogId() {
        return 4575;
    }

    @Override
    protected String getFragmentName() {
        return "MockBillingFragment";
    }
}
