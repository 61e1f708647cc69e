/*
 * Requests recommended blog users from the account's service URL with the auth token header, then
 * emits one NoteFeedsModel and completes. A missing body, a non-200 status or a parse exception
 * yields an empty model, while exceptions thrown by building or executing the request escape
 * before the try block.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;

import network.HttpClient;
import request.HttpRequest;
import okhttp3.Response;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class RecommendNoteFeedsSubscriber implements ObservableOnSubscribe<NoteFeedsModel> {
    final EverHubRecommendFragment fragment;

    RecommendNoteFeedsSubscriber(EverHubRecommendFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override // io.reactivex.ObservableOnSubscribe
    public void subscribe(ObservableEmitter<NoteFeedsModel> e) throws Exception {
        HttpRequest builder = HttpClient.getInstance().newRequest();
        builder.addHeader("auth", ServiceLocator.accountManager().getAccount().getAccountInfo().getAuthToken());
        builder.url(ServiceLocator.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-user/recommend");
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
            // Only the body is closed, in finally, so it is released on the parsed, empty and
            // exception paths; onComplete then ends the stream after its single value.
            if (response != null && response.body() != null) {
                response.body().close();
            }
            e.onComplete();
        }
    }
}
