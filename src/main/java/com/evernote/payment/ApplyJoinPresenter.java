package com.evernote.payment;

import android.app.Activity;

import com.evernote.client.AppAccountInfo;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import connectivity.UserAgentProvider;
import network.HttpClient;
import okhttp3.Response;
import request.HttpRequest;

/**
 * Loads the account's tier data off the main thread for PaymentActivity.checkAndStartPayment, which
 * reads "isNewPaymentEnabled" from it to pick the new or the old payment screen.
 */
class ApplyJoinPresenter implements Callable<JSONObject> {

    final WeakReference<Activity> activityRef;
    final AppAccountInfo accountInfo;

    ApplyJoinPresenter(WeakReference<Activity> activityRef, AppAccountInfo accountInfo) {
        this.activityRef = activityRef;
        this.accountInfo = accountInfo;
    }

    /**
     * Asks the server for the tier data the way PaymentPresenter asks for the order data (service
     * URL, auth header; the path is named after the call). An empty object when it could not be had,
     * so the old payment screen is used.
     */
    @Override
    public JSONObject call() throws Exception {
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.addHeader("auth", accountInfo.getAuthToken());
        request.addHeader("User-Agent", UserAgentProvider.getUserAgent());
        request.url(accountInfo.getServiceUrl() + "/third/payment/v1/tierData");
        Response response = request.execute();
        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            return new JSONObject();
        }
        return new JSONObject(response.body().string());
    }
}
