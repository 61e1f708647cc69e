package com.evernote.billing;

import android.app.Activity;
import android.net.Uri;

import com.evernote.billing.prices.Price;
import com.evernote.ui.WebActivity;

import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Buys on the service's web subscriptions page: the purchase opens that page for the item code (set from a deep
 * link, or made from the internal SKU) inside the app's web screen; the account upgrades when the service says so.
 */
public class WebBilling extends BillingFragment {
    private static final String WEB_BILLING_BEHAVIOR_RELAY = "WEB_BILLING_BEHAVIOR_RELAY";

    private String mItemCode;
    private Disposable mPriceDisposable;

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
        mPriceDisposable = getAccount().getBillingUtil().fetchWebSkuToPriceMap()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> prices) {
                        getPriceSubject().accept(prices);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        BillingUtilImpl.LOGGER.errorWithThrowable("WebBilling: fetching prices failed", e);
                    }
                });
    }

    @Override
    public void onStop() {
        if (mPriceDisposable != null) {
            mPriceDisposable.dispose();
        }
        super.onStop();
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
        activity.startActivity(WebActivity.createWebIntent(activity, uri.build()));
    }

    @Override
    protected String getFragmentName() {
        return "WebBilling";
    }
}
