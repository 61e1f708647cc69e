package com.evernote.billing;

import android.app.Activity;
import android.net.Uri;

import com.evernote.ui.WebActivity;

/**
 * Buys on the service's web subscriptions page: the purchase opens that page for the item code (set from a deep
 * link, or made from the internal SKU) inside the app's web screen; the account upgrades when the service says so.
 */
public class WebBilling extends BillingFragment {
    private static final String WEB_BILLING_BEHAVIOR_RELAY = "WEB_BILLING_BEHAVIOR_RELAY";

    private String mItemCode;

    public void setItemCode(String itemCode) {
        mItemCode = itemCode;
    }

    @Override
    String getRxCacheKey() {
        return WEB_BILLING_BEHAVIOR_RELAY;
    }

    @Override
    public void onStart() {
        super.onStart();
        relayPrices(getAccount().getBillingUtil().fetchWebSkuToPriceMap());
    }

    @Override
    public void purchaseItem(String internalSku, Activity activity) {
        String itemCode = internalSku != null ? BillingUtil.getWebBillingItemCode(internalSku) : mItemCode;
        // The page LaunchBillingActivity sends checkout links to ("subscriptions"), on the account's service.
        Uri.Builder uri = Uri.parse(getAccount().getAccountInfo().getServiceUrl()).buildUpon().appendPath("subscriptions");
        if (itemCode != null) {
            uri.appendQueryParameter("itemCode", itemCode);
        }
        if (mOfferCode != null) {
            uri.appendQueryParameter("offer", mOfferCode);
        }
        activity.startActivity(WebActivity.createIntent(activity, uri.build()));
    }

    @Override
    protected String getFragmentName() {
        return "WebBilling";
    }
}
