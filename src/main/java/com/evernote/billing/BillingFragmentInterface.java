package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evernote.billing.prices.Price;

import java.util.Map;

import io.reactivex.Observable;

/**
 * What the purchase screens ask of the billing fragment attached to them: prices, a purchase of an internal SKU,
 * the fragment's dialogs and the store's activity results.
 */
public interface BillingFragmentInterface {
    Observable<Map<String, Price>> observePriceEvents();

    void purchaseItem(String internalSku, Activity activity);

    Dialog buildDialog(int id);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void updateOfferCode(String offerCode);
}
