/*
 * Handles the popular tag list request. A failure is logged and reported to the optional callback.
 * A success body is parsed with Gson into a PopTagList, cached on the owning HotTagRepository and
 * then handed to the callback.
 */
package com.obnevio.discoveryinxiang;

import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.PopTagList;

import app.download.ResponseCallback;
import text2.LayoutUtils;

class PopTagListCallback extends ResponseCallback {
    final HotTagRepository.HotTagCallback callback;
    final HotTagRepository loader;

    PopTagListCallback(HotTagRepository loader2, HotTagRepository.HotTagCallback callback2) {
        this.loader = loader2;
        this.callback = callback2;
    }

    @Override
    public void onFailure(int statusCode, String message) {
        LayoutUtils.logExceptionPair("everhub_list_data 请求异常：", message, HotTagRepository.LOG, null);
        if (this.callback != null) {
            this.callback.onTagsFailed();
        }
    }

    @Override
    public void onSuccess(int statusCode, String message) {
        LayoutUtils.logExceptionPair("everhub_list_data 请求结束：", message, HotTagRepository.LOG, null);
        // The list is stored before the callback runs, so the repository already holds it when
        // onTagsLoaded fires.
        this.loader.popTagList = new Gson().fromJson(message, PopTagList.class);
        if (this.callback != null) {
            this.callback.onTagsLoaded(this.loader.popTagList);
        }
    }
}
