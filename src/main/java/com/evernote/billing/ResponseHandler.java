/*
 * Passes billing results to one static PurchaseObserver and to the rest of the app. handleError
 * informs the observer, and for purchase-service errors it posts a failure notification and, for
 * already-premium accounts, logs and syncs. purchaseResponse works on a new thread while holding
 * the class lock, which it shares with register and unregister. It forwards the state to the
 * observer, requests a sync in some cases and always broadcasts the outcome.
 */
package com.evernote.billing;

import helpers.ErrorReporter;

import text2.LayoutUtils;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.util.NotificationUtil;

import broadcast.Broadcaster;
import logging.TaggedLogger;

public class ResponseHandler {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ResponseHandler.class);
    /**
     * Holds at most one observer; register replaces any earlier one.
     */
    protected static PurchaseObserver sPurchaseObserver;

    public static void handleError(Context context, AppAccountInfo acctInfo, Exception cause) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onError(cause);
        }
        // Only ENPurchaseServiceException leads to a user notification; other exceptions reach the
        // observer only.
        if (cause instanceof ENPurchaseServiceException) {
            ENPurchaseServiceException e = (ENPurchaseServiceException) cause;
            if (ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM.equals(e.getErrorCode())) {
                ErrorReporter.logAndSync(ResponseHandler.class,
                    LayoutUtils.newBuilder("user already premium,"),
                    Evernote.getAppContext(),
                    new SyncService.SyncOptions(true, SyncService.SyncMode.BY_APP_IMP)
                    );
            }

            // Send the notification
            NotificationUtil.notifyPurchaseFailure(context, acctInfo.getAccount(), cause);
        }
    }

    public static void purchaseResponse(final Context context, final AppAccountInfo acctInfo, final Consts.PurchaseState purchaseState, final String productId, final String signature, final long purchaseTime, final String developerPayload, final String responseCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the class lock keeps register and unregister from swapping the observer
                // mid-callback. It also makes concurrent responses run one at a time.
                synchronized(ResponseHandler.class) {
                    if (sPurchaseObserver != null) {
                        // The quantity is always passed as 1.
                        sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload, responseCode);
                    }
                    // A sync is requested only when billing is not supported and the state is
                    // PURCHASED or PENDING.
                    if (!acctInfo.getAccount().getBillingUtil().isBillingSupported(context)
                        && (Consts.PurchaseState.PURCHASED == purchaseState
                        || Consts.PurchaseState.PENDING == purchaseState)) {
                        LOGGER.infoWithThrowable("purchase was successfully sent to server", null);
                        if (acctInfo != null) {
                            acctInfo.setLastPurchaseCompleteTime(System.currentTimeMillis());
                        } else {
                            LOGGER.warnWithThrowable("purchaseResponse - accountInfo is null; not calling setLastPurchaseCompleteTime", null);
                        }
                        SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncMode.BY_APP_IMP), "billing successful," + this.getClass().getName());
                    }

                    // Broadcast for every response. The success extra comes from the response
                    // code, not from purchaseState.
                    final Intent intent = new Intent("com.obnevio.action.ACTION_PURCHASE_STATE_CHANGED");
                    final boolean isSuccess = ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode);
                    intent.putExtra("success", isSuccess);
                    Broadcaster.send(context, intent);
                }
            }
        }).start();
    }

    /**
     * Synchronized on the same class lock that purchaseResponse holds.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Clears whichever observer is currently registered.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }
}
