/*
 * Runs with no content view to buy one internal SKU passed in its intent. createIntent packs the
 * SKU and an optional offer code. onCreate checks the SKU and gets a billing fragment, finishing
 * on either failure. Each time the activity starts, onStart subscribes to price events; each price
 * map either starts the purchase, if the billing provider knows the SKU, or closes the activity.
 * onStop disposes the subscription, so the wait begins again on every restart.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.internal.functions.Functions;

import com.evernote.billing.prices.Price;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.AppConfig;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TransparentBillingActivity extends BetterFragmentActivity {

    private static final String INTERNAL_SKU_TO_PURCHASE_EXTRA = "INTERNAL_SKU_TO_PURCHASE_EXTRA";
    private static final String OFFER_CODE_EXTRA = "OFFER_CODE_EXTRA";

    /**
     * Package-private billing fragment, set in onCreate and used by the dialog, result and price
     * callbacks.
     */
    BillingFragmentInterface mBillingFragment;
    private Disposable mDisposable;
    private String mRequestedInternalSku;

    /**
     * The offer code may be null and is handed to the billing fragment lookup.
     */
    public static Intent createIntent(Context context, @NonNull String internalSku, @Nullable String offerCode) {
        return new Intent(context, TransparentBillingActivity.class)
            .putExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA, internalSku)
            .putExtra(OFFER_CODE_EXTRA, offerCode);
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialogs are built by the billing fragment.
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the billing fragment can finish purchase flows it launched.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestedInternalSku = getIntent().getStringExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA);
        final String offerCode = getIntent().getStringExtra(OFFER_CODE_EXTRA);

        // A missing or empty SKU closes the activity and reports an IllegalArgumentException.
        if (TextUtils.isEmpty(mRequestedInternalSku)) {
            finish();
            AppConfig.reportRuntimeException(new IllegalArgumentException("No internal SKU found, exiting."));
            return;
        }

        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), offerCode);
        if (mBillingFragment == null) {
            finish();
            LOGGER.warnWithThrowable("No billing provider found! Finishing activity", null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mDisposable = mBillingFragment.observePriceEvents()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Map<String, Price>>() {
                @Override
                public void accept(Map<String, Price> prices) throws Exception {
                    // If the provider has no SKU for the requested internal SKU, the activity
                    // simply closes.
                    if (getAccount().getBillingUtil().getBillingProviderSku(mRequestedInternalSku) != null) {
                        mBillingFragment.purchaseItem(mRequestedInternalSku, TransparentBillingActivity.this);
                    } else {
                        finish();
                    }
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing ends the price wait, and nulling the field makes repeat stops harmless.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
