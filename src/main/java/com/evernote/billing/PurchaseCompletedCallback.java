/*
 * Callback for how a purchase sent to the service ended: with a purchase state or with a service
 * exception. DEFAULT forwards both outcomes to ResponseHandler.
 */
package com.evernote.billing;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;

/**
 * Told how a store purchase sent to the service ended.
 */
public interface PurchaseCompletedCallback {

    /** Hands the outcome to {@link ResponseHandler}, which tells the purchase observer and the app. */
    PurchaseCompletedCallback DEFAULT = new PurchaseCompletedCallback() {
        @Override
        public void onPurchaseCompleted(Context context, AppAccountInfo accountInfo, Consts.PurchaseState purchaseState,
                                        String productId, long purchaseTime, String developerPayload, String responseCode) {
            // Passes null for the argument between productId and purchaseTime, which this callback
            // does not receive.
            ResponseHandler.purchaseResponse(context, accountInfo, purchaseState, productId, null, purchaseTime,
                    developerPayload, responseCode);
        }

        @Override
        public void onENPurchaseServiceException(AppAccountInfo accountInfo, ENPurchaseServiceException e) {
            // The exception callback gets no context, so the application context is used.
            ResponseHandler.handleError(Evernote.getAppContext(), accountInfo, e);
        }
    };

    void onPurchaseCompleted(Context context, AppAccountInfo accountInfo, Consts.PurchaseState purchaseState,
                             String productId, long purchaseTime, String developerPayload, String responseCode);

    void onENPurchaseServiceException(AppAccountInfo accountInfo, ENPurchaseServiceException e);
}
