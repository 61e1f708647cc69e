/*
 * Fetches the homepage banner feed when subscribed, emits a single NoteFeedsModel, then completes.
 * The request goes to the account's service URL with its auth token as a header. Once a response
 * exists, a missing body, a non-200 status or a parse exception each produce an empty
 * NoteFeedsModel instead of an error; exceptions while building or executing the request occur
 * before the try block and are not converted.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.AppConfig;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;

import network.HttpClient;
import request.HttpRequest;
import okhttp3.Response;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class BannerNoteFeedsSubscriber implements ObservableOnSubscribe<NoteFeedsModel> {
    final EverHubRecommendFragment fragment;

    BannerNoteFeedsSubscriber(EverHubRecommendFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override // io.reactivex.ObservableOnSubscribe
    public void subscribe(ObservableEmitter<NoteFeedsModel> e) throws Exception {
        HttpRequest builder = HttpClient.getInstance().newRequest();
        builder.addHeader("auth", ServiceLocator.accountManager().getAccount().getAccountInfo().getAuthToken());
        builder.url(ServiceLocator.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/v2/discovery/homepage/banner");
        builder.addParam("clientType", String.valueOf(4));
        int flags = AppConfig.NO_FLAGS;
        builder.addParam("versionNumber", String.valueOf(1482L));
        Response response = builder.execute();
        try {
            if (response.body() == null || response.code() != 200) {
                e.onNext(new NoteFeedsModel());
            } else {
                e.onNext((NoteFeedsModel) new Gson().fromJson(response.body().string(), NoteFeedsModel.class));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            e.onNext(new NoteFeedsModel());
        } finally {
            // Closing in finally releases the response on the parsed, empty and exception paths
            // alike, and onComplete then ends the stream after its one value.
            if (response != null && response.body() != null) {
                response.close();
            }
            e.onComplete();
        }
    }
}
