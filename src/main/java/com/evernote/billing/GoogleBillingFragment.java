/*
 * Billing fragment for Google Play. Each start fetches the Play SKU prices and relays them under
 * this fragment's cache key. A purchase request binds the in-app billing service and asks whether
 * subscription billing is supported. A failed check, a thrown check or a failed bind logs the
 * cause and shows a long purchase-failed toast.
 */
package com.evernote.billing;

import android.app.Activity;
import android.widget.Toast;

import com.evernote.util.ToastUtils;

import billing.InAppBillingService;
import com.obnevio.eldaren.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Buys through Google Play's in-app billing service. A purchase starts only when the bound service says billing
 * is supported; otherwise the user is told the purchase failed and nothing is bought.
 */
public class GoogleBillingFragment extends BillingFragment {
    /**
     * Cache key that keeps this fragment's price relay apart from WebBilling's relay.
     */
    private static final String GOOGLE_BILLING_BEHAVIOR_RELAY = "GOOGLE_BILLING_BEHAVIOR_RELAY";


    @Override
    String getRxCacheKey() {
        return GOOGLE_BILLING_BEHAVIOR_RELAY;
    }

    @Override
    public void onStart() {
        super.onStart();
        relayPrices(getAccount().getBillingUtil().fetchGooglePlaySkuPrices());
    }

    @Override
    public void purchaseItem(final String internalSku, final Activity activity) {
        try {
            BillingUtil.invokeService(activity, true, true, new BillingServiceClient() {
                @Override
                public boolean invoke(InAppBillingService service) {
                    boolean supported = false;
                    try {
                        // Asks about the "subs" item type; RESULT_OK has ordinal 0, so only a
                        // reply of 0 counts as supported.
                        supported = service.isBillingSupported(BillingUtil.getPlayStoreApiVersion(), activity.getPackageName(), "subs")
                                == Consts.ResponseCode.RESULT_OK.ordinal();
                    } catch (Exception e) {
                        BillingUtilImpl.LOGGER.errorWithThrowable("GoogleBillingFragment: isBillingSupported failed", e);
                    }
                    if (!supported) {
                        BillingUtilImpl.LOGGER.warnWithThrowable("GoogleBillingFragment: billing not supported, sku " + internalSku + " not bought", null);
                        showPurchaseFailed();
                    }
                    // Returned to invokeService as the success flag of the work.
                    return supported;
                }
            });
        } catch (Exception e) {
            // Covers failures in invokeService itself, before or around the check.
            BillingUtilImpl.LOGGER.errorWithThrowable("GoogleBillingFragment: purchaseItem", e);
            showPurchaseFailed();
        }
    }

    private CharSequence activityText() {
        // Uses the application context, so the text can be loaded without the activity.
        return com.evernote.Evernote.getAppContext().getString(R.string.purchase_fail_text);
    }

    private void showPurchaseFailed() {
        // Posted to the main thread, so the toast can be raised from whatever thread runs invoke.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(activityText(), Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected String getFragmentName() {
        return "GoogleBillingFragment";
    }
}
