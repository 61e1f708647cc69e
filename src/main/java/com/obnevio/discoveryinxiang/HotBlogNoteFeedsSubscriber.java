/*
 * Fetches one page of recommended hot blog notes, five per page, continuing from the fragment's
 * recommendPageBreak when it is set. It emits one NoteFeedsModel and completes: an empty model
 * when the body is missing, the status is not 200 or parsing throws, otherwise the Gson-parsed
 * response. Errors from building or executing the request happen before the try block and are not
 * converted.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;

import network.HttpClient;
import request.HttpRequest;
import okhttp3.Response;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class HotBlogNoteFeedsSubscriber implements ObservableOnSubscribe<NoteFeedsModel> {
    final EverHubRecommendFragment fragment;

    HotBlogNoteFeedsSubscriber(EverHubRecommendFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override // io.reactivex.ObservableOnSubscribe
    public void subscribe(ObservableEmitter<NoteFeedsModel> e) throws Exception {
        HttpRequest builder = HttpClient.getInstance().newRequest();
        builder.addHeader("auth", ServiceLocator.accountManager().getAccount().getAccountInfo().getAuthToken());
        builder.url(ServiceLocator.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/hot-blog-note/recommend");
        builder.addParam("pagination.pageSize", String.valueOf(5));
        // With no page break the first page is requested; the fragment's value is read at
        // subscribe time, so it has to be updated before the next subscription to move to the
        // following page.
        if (!StringUtils.isEmptyText(this.fragment.recommendPageBreak)) {
            builder.addParam("pagination.pageBreak", this.fragment.recommendPageBreak);
        }
        builder.addParam("scrollingDisplay", "true");
        Response response = builder.execute();
        try {
            if (response.body() == null || response.code() != 200) {
                e.onNext(new NoteFeedsModel());
                if (response.body() != null) {
                    response.body().close();
                }
            } else {
                e.onNext((NoteFeedsModel) new Gson().fromJson(response.body().string(), NoteFeedsModel.class));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            e.onNext(new NoteFeedsModel());
        } finally {
            e.onComplete();
        }
    }
}
