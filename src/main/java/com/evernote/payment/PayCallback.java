package com.evernote.payment;

/**
 * Told how an account payment started through {@link PaymentManager} goes. The screens name the
 * outcomes in two ways; each default hands over to the other name.
 */
public interface PayCallback {
    void onPaySuccess(OrderResult2 orderResult);

    /** The order is not paid yet and may be asked for again. */
    default void onPoll() {
    }

    default void onPayResult(String code, String message) {
        onPayError(code, message);
    }

    default void onPayError(String errorCode, String errorDesc) {
    }

    default void onPayCancel() {
        onPayCancelled();
    }

    default void onPayCancelled() {
    }

    /** The payment page was left before an answer came. */
    default void onPayClosed() {
    }
}
