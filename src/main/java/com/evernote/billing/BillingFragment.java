package com.evernote.billing;

import android.os.Bundle;

import com.evernote.billing.prices.Price;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.jakewharton.rxrelay2.BehaviorRelay;

import java.util.HashMap;
import java.util.Map;

import billingprovider.BillingProviderType;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Headless fragment a purchase screen attaches (BillingUtil.getBillingFragment) to buy through the account's
 * billing provider. Prices come through a relay kept per fragment kind (getRxCacheKey), so a re-created fragment
 * sees the last prices at once.
 */
public abstract class BillingFragment extends BetterFragment<BetterFragmentActivity> implements BillingFragmentInterface {
    protected static final String EXTRA_REASON = "EXTRA_REASON";

    private static final Map<String, BehaviorRelay<Map<String, Price>>> PRICE_RELAYS = new HashMap<>();

    protected String mOfferCode;
    private Disposable mPriceDisposable;

    /**
     * Google Play for GOOGLE, the web checkout otherwise (no Amazon store fragment stands in the tree, so AMAZON
     * buys on the web too).
     */
    public static BillingFragment newInstance(BillingProviderType billingProviderType, AbstractAccount account, String reason) {
        BillingFragment fragment = billingProviderType == BillingProviderType.GOOGLE ? new GoogleBillingFragment() : new WebBilling();
        Bundle args = new Bundle();
        args.putString(EXTRA_REASON, reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOfferCode = getArguments().getString(EXTRA_REASON);
        }
    }

    abstract String getRxCacheKey();

    protected BehaviorRelay<Map<String, Price>> getPriceSubject() {
        synchronized (PRICE_RELAYS) {
            BehaviorRelay<Map<String, Price>> relay = PRICE_RELAYS.get(getRxCacheKey());
            if (relay == null) {
                relay = BehaviorRelay.create();
                PRICE_RELAYS.put(getRxCacheKey(), relay);
            }
            return relay;
        }
    }

    /** Passes the prices source gives (fetched on the io thread) to the price relay; onStop lets go of it. */
    void relayPrices(Single<Map<String, Price>> source) {
        mPriceDisposable = source.subscribeOn(Schedulers.io()).subscribe(getPriceSubject(), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                BillingUtilImpl.LOGGER.errorWithThrowable(getFragmentName() + ": fetching prices failed", e);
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
    public Observable<Map<String, Price>> observePriceEvents() {
        return getPriceSubject();
    }

    @Override
    public void updateOfferCode(String offerCode) {
        mOfferCode = offerCode;
    }
}
