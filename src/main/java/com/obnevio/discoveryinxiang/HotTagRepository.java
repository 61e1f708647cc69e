/*
 * Hands out the hot tag list, asking the service for the first 50 tags only while no list is held.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.model.PopTagList;

import network.HttpClient;
import request.HttpRequest;
import logging.TaggedLogger;

public class HotTagRepository {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(HotTagRepository.class);
    PopTagList popTagList;

    public interface HotTagCallback {
        void onTagsFailed();

        void onTagsLoaded(PopTagList popTagList);
    }

    static class InstanceHolder {
        static HotTagRepository instance = new HotTagRepository();
    }

    private HotTagRepository() {
    }

    /**
     * Returns the held list, or, when none is held, starts a request whose result goes to
     * PopTagListCallback with this repository and the caller's callback, and returns null. Each
     * call made while the list is still null starts its own request.
     */
    public PopTagList getHotTags(HotTagCallback callback) {
        if (this.popTagList == null) {
            String serverUrl = androidx.appcompat.app.GeneralUtils.serviceUrl();
            HttpRequest builder = HttpClient.getInstance().newRequest();
            builder.url(serverUrl + "/third/discovery/client/restful/public/tag/hot");
            builder.addParam("pageSize", "50");
            builder.addParam("pageNum", "0");
            builder.execute(new PopTagListCallback(this, callback));
        }
        return this.popTagList;
    }
}
