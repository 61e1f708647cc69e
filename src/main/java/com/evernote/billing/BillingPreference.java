/*
 * Keeps one account's Google Play purchase state in a SharedPreferences file of its own. The
 * status under KEY_STATUS moves between none, waiting for Google, waiting for the service and
 * waiting for consumption, and the on… and set… methods make those moves. The getters read the
 * last purchase request, the signed purchase data and the token to consume. Writes use apply, so
 * reads from this object see new values at once while the disk write finishes later.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;

/**
 * The account's state of a Google Play purchase in flight, kept in the account's own preferences file so a
 * purchase interrupted at Google or at the service can be picked up again after a restart.
 */
public class BillingPreference {
    /**
     * Values stored under KEY_STATUS; a missing key reads as STATUS_NONE.
     */
    static final int STATUS_NONE = 0;
    static final int STATUS_PENDING_GOOGLE_RESPONSE = 1;
    static final int STATUS_PENDING_EVERNOTE_PROCESSING = 2;
    static final int STATUS_PENDING_CONSUMPTION = 3;

    /**
     * Keys are package-visible, so other classes in this package can read or write the same
     * entries.
     */
    static final String KEY_STATUS = "purchase_status";
    static final String KEY_LAST_PURCHASE_REQUEST_SKU = "last_purchase_request_sku";
    static final String KEY_LAST_PURCHASE_REQUEST_SKU_CONSUMABLE = "last_purchase_request_sku_consumable";
    static final String KEY_PURCHASE_TOKEN_TO_CONSUME = "purchase_token_to_consume";
    static final String KEY_SIGNED_DATA = "signed_data";
    static final String KEY_SIGNATURE = "signature";
    static final String KEY_SKU_PURCHASED = "sku_purchased";
    static final String KEY_SKU_PURCHASE_PRICE = "sku_purchase_price";
    static final String KEY_TRANSACTION_ID = "transaction_id";
    static final String KEY_GOOGLE_RESEND_FAILURE_COUNT = "google_resend_failure_count";

    /**
     * Null only when built by the no-argument constructor, whose subclasses must override every
     * method that reads it, as BillingPreferenceNoOp does.
     */
    private final SharedPreferences mPrefs;

    public BillingPreference(Context context, AbstractAccount account) {
        // The file name carries the user id, so each account's purchase state is separate.
        mPrefs = context.getSharedPreferences("billing_pref_" + account.getUserId(), Context.MODE_PRIVATE);
    }

    /** For stand-ins that keep no state. */
    protected BillingPreference() {
        mPrefs = null;
    }

    private int getStatus() {
        return mPrefs.getInt(KEY_STATUS, STATUS_NONE);
    }

    public boolean isPurchasePendingGoogleResponse() {
        return getStatus() == STATUS_PENDING_GOOGLE_RESPONSE;
    }

    public boolean isPurchasePendingEvernoteProcessing(AppAccountInfo accountInfo) {
        return getStatus() == STATUS_PENDING_EVERNOTE_PROCESSING;
    }

    public boolean isPurchasePendingConsumption() {
        return getStatus() == STATUS_PENDING_CONSUMPTION;
    }

    public String getLastPurchaseRequestSku() {
        return mPrefs.getString(KEY_LAST_PURCHASE_REQUEST_SKU, null);
    }

    public boolean isLastPurchaseRequestSkuConsumable() {
        return mPrefs.getBoolean(KEY_LAST_PURCHASE_REQUEST_SKU_CONSUMABLE, false);
    }

    public String getLastPurchaseTokenToConsume() {
        return mPrefs.getString(KEY_PURCHASE_TOKEN_TO_CONSUME, null);
    }

    public String getSignedData() {
        return mPrefs.getString(KEY_SIGNED_DATA, null);
    }

    public String getSignature() {
        return mPrefs.getString(KEY_SIGNATURE, null);
    }

    public String getSkuPurchased() {
        return mPrefs.getString(KEY_SKU_PURCHASED, null);
    }

    public String getSkuPurchasePrice() {
        return mPrefs.getString(KEY_SKU_PURCHASE_PRICE, null);
    }

    public String getTransactionId() {
        return mPrefs.getString(KEY_TRANSACTION_ID, null);
    }

    /** Google had no record of the requested purchase: the request is dropped. */
    public void onGooglePurchaseErrorResponse() {
        // Only the status and the request entries are cleared; the signed data, signature and
        // token to consume stay.
        mPrefs.edit().putInt(KEY_STATUS, STATUS_NONE).remove(KEY_LAST_PURCHASE_REQUEST_SKU)
                .remove(KEY_LAST_PURCHASE_REQUEST_SKU_CONSUMABLE).apply();
    }

    /** The service took the purchase: only a consumable's token is left to consume. */
    public void onGooglePurchaseSuccessAtEvernote() {
        // The token is read before this edit is applied, so a stored token gives
        // STATUS_PENDING_CONSUMPTION and no token gives STATUS_NONE. The token itself is kept for
        // the consume step, while the request and signed data are dropped.
        mPrefs.edit().putInt(KEY_STATUS, getLastPurchaseTokenToConsume() != null ? STATUS_PENDING_CONSUMPTION : STATUS_NONE)
                .remove(KEY_LAST_PURCHASE_REQUEST_SKU).remove(KEY_LAST_PURCHASE_REQUEST_SKU_CONSUMABLE)
                .remove(KEY_SIGNED_DATA).remove(KEY_SIGNATURE).apply();
    }

    public void onConsumePurchaseSuccess() {
        // Consumption was the last step, so the status goes back to none and the token is removed.
        mPrefs.edit().putInt(KEY_STATUS, STATUS_NONE).remove(KEY_PURCHASE_TOKEN_TO_CONSUME).apply();
    }

    /** The service has the purchase but has not finished it yet. */
    public void setBillingPendingStatus() {
        // Only the status changes; the stored purchase data stays.
        mPrefs.edit().putInt(KEY_STATUS, STATUS_PENDING_EVERNOTE_PROCESSING).apply();
    }

    public int getGoogleResendFailureCount() {
        return mPrefs.getInt(KEY_GOOGLE_RESEND_FAILURE_COUNT, 0);
    }

    /**
     * The count is stored as given, with no bounds check.
     */
    public void setGoogleResendFailureCount(int count) {
        mPrefs.edit().putInt(KEY_GOOGLE_RESEND_FAILURE_COUNT, count).apply();
    }
}
