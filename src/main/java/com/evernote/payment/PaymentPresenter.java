package com.evernote.payment;

import com.evernote.client.AppAccountInfo;

import org.json.JSONObject;

import connectivity.UserAgentProvider;
import network.HttpClient;
import okhttp3.Response;
import request.HttpRequest;

/**
 * Loads the order data of the payment page's offer and hands it to the page.
 */
class PaymentPresenter {

    final PaymentFragment fragment;
    final String offerCode;

    PaymentPresenter(PaymentFragment fragment, String offerCode) {
        this.fragment = fragment;
        this.offerCode = offerCode;
    }

    /**
     * Asks the server for the offer's order data (the plans, prices and payment ways), the way the
     * wallet's calls ask: the account's service URL, its auth token in the "auth" header; the path
     * is named after the call. An empty object when it could not be had (bindOrder then leaves the
     * page as it is).
     */
    JSONObject loadOrderData() throws Exception {
        AppAccountInfo info = fragment.getAccount().getAccountInfo();
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.addHeader("auth", info.getAuthToken());
        request.addHeader("User-Agent", UserAgentProvider.getUserAgent());
        request.url(info.getServiceUrl() + "/third/payment/v1/orderData");
        request.put("offer", offerCode);
        Response response = request.execute();
        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            return new JSONObject();
        }
        return new JSONObject(response.body().string());
    }

    /** Shows the order on the page and closes the loading dialog (828) the page opened. */
    void onOrderData(JSONObject orderData) {
        fragment.bindOrder(orderData);
        ((PaymentActivity) fragment.getHostActivity()).betterRemoveDialog(828);
    }
}
