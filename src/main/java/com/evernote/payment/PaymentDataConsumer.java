package com.evernote.payment;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/** Hands the loaded order data to the presenter on the main thread. */
class PaymentDataConsumer implements Consumer<JSONObject> {
    final PaymentPresenter presenter;

    PaymentDataConsumer(PaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(JSONObject orderData) {
        presenter.onOrderData(orderData);
    }
}
