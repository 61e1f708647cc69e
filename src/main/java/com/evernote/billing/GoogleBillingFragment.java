package com.evernote.billing;

import android.app.Activity;
import android.widget.Toast;

import com.evernote.billing.prices.Price;
import com.evernote.util.ToastUtils;

import billing.InAppBillingService;
import com.obnevio.eldaren.R;

import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Buys through Google Play's in-app billing service. A purchase starts only when the bound service says billing
 * is supported; otherwise the user is told the purchase failed and nothing is bought.
 */
public class GoogleBillingFragment extends BillingFragment {
    private static final String GOOGLE_BILLING_BEHAVIOR_RELAY = "GOOGLE_BILLING_BEHAVIOR_RELAY";

    private Disposable mPriceDisposable;

    @Override
    String getRxCacheKey() {
        return GOOGLE_BILLING_BEHAVIOR_RELAY;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPriceDisposable = getAccount().getBillingUtil().fetchGooglePlaySkuPrices()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> prices) {
                        getPriceSubject().accept(prices);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        BillingUtilImpl.LOGGER.errorWithThrowable("GoogleBillingFragment: fetching prices failed", e);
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
    public void purchaseItem(final String internalSku, final Activity activity) {
        try {
            BillingUtil.invokeService(activity, true, true, new BillingServiceClient() {
                @Override
                public boolean invoke(InAppBillingService service) {
                    boolean supported = false;
                    try {
                        supported = service.isBillingSupported(BillingUtil.getPlayStoreApiVersion(), activity.getPackageName(), "subs")
                                == Consts.ResponseCode.RESULT_OK.ordinal();
                    } catch (Exception e) {
                        BillingUtilImpl.LOGGER.errorWithThrowable("GoogleBillingFragment: isBillingSupported failed", e);
                    }
                    if (!supported) {
                        BillingUtilImpl.LOGGER.warnWithThrowable("GoogleBillingFragment: billing not supported, sku " + internalSku + " not bought", null);
                        showPurchaseFailed();
                    }
                    return supported;
                }
            });
        } catch (Exception e) {
            BillingUtilImpl.LOGGER.errorWithThrowable("GoogleBillingFragment: purchaseItem", e);
            showPurchaseFailed();
        }
    }

    private CharSequence activityText() {
        return com.evernote.Evernote.getAppContext().getString(R.string.purchase_fail_text);
    }

    private void showPurchaseFailed() {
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
