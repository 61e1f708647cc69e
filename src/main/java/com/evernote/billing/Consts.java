package com.evernote.billing;

/**
 * Constants of the store's in-app billing replies.
 */
public final class Consts {

    private Consts() {
    }

    /** Response codes of the billing service; a reply's code is the constant's ordinal. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED
    }

    /** States of a purchase, by the names the purchase service answers with. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED,
        PENDING
    }
}
