package com.evernote.payment;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/** Loads the payment page's order data off the main thread (PaymentPresenter.loadOrderData). */
class PaymentDataCallable implements Callable<JSONObject> {
    final PaymentPresenter presenter;

    PaymentDataCallable(PaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public JSONObject call() throws Exception {
        return presenter.loadOrderData();
    }
}
