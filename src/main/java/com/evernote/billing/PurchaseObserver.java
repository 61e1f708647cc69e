package com.evernote.billing;

import android.app.Activity;
import android.os.Handler;

import logging.TaggedLogger;

/**
 * Callbacks for purchase state changes and purchase errors.
 */
public abstract class PurchaseObserver {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(PurchaseObserver.class);

    protected final Activity mActivity;
    private final Handler mHandler;

    /**
     * handler may be null. Callbacks then run synchronously on whichever thread reports the
     * change.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Calls {@link #onPurchaseStateChange} on the handler's thread, or directly
     * when there is no handler.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
                                 final int quantity, final long purchaseTime, final String developerPayload,
                                 final String responseCode) {
        // With a handler, the callback is queued and runs later, not before this method returns.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPurchaseStateChange(purchaseState, itemId, quantity,
                            purchaseTime, developerPayload, responseCode);
                }
            });
        } else {
            onPurchaseStateChange(purchaseState, itemId, quantity,
                    purchaseTime, developerPayload, responseCode);
        }
    }

    /**
     * This is called when an error occurs during a purchase.
     *
     * @param e the exception that caused this error
     */
    public abstract void onError(Exception e);

    /**
     * This is the callback that is invoked when the state of a purchase changes.
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                                               int quantity, long purchaseTime, String developerPayload,
                                               String notificationId);

}
