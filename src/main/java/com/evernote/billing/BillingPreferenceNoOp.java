/*
 * Replaces every public method of BillingPreference with a constant answer or an empty body, so
 * its null preferences are never read. Checks find nothing pending, the getters return null or
 * false, and the failure count stays at 0.
 */
package com.evernote.billing;

import com.evernote.client.AppAccountInfo;

/**
 * BillingPreference of accounts without billing (BillingUtilNoOp): nothing is ever pending or stored.
 */
public class BillingPreferenceNoOp extends BillingPreference {
    @Override public boolean isPurchasePendingGoogleResponse() { return false; }
    @Override public boolean isPurchasePendingEvernoteProcessing(AppAccountInfo accountInfo) { return false; }
    @Override public boolean isPurchasePendingConsumption() { return false; }
    @Override public String getLastPurchaseRequestSku() { return null; }
    @Override public boolean isLastPurchaseRequestSkuConsumable() { return false; }
    @Override public String getLastPurchaseTokenToConsume() { return null; }
    @Override public String getSignedData() { return null; }
    @Override public String getSignature() { return null; }
    @Override public String getSkuPurchased() { return null; }
    @Override public String getSkuPurchasePrice() { return null; }
    @Override public String getTransactionId() { return null; }
    @Override public void onGooglePurchaseErrorResponse() { }
    @Override public void onGooglePurchaseSuccessAtEvernote() { }
    @Override public void onConsumePurchaseSuccess() { }
    @Override public void setBillingPendingStatus() { }
    /**
     * Always 0, so BillingHelper would compute its shortest delay, although NO_OP returns before
     * reading it.
     */
    @Override public int getGoogleResendFailureCount() { return 0; }
    @Override public void setGoogleResendFailureCount(int count) { }
}
