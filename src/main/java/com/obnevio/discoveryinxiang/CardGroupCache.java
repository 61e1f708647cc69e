/*
 * Caches CardGroupInfo per card holder id across the process, with a per-id load state deciding
 * whether a lookup returns data, returns null, or starts a fetch. getCardGroupInfo is the entry
 * point and calls loadCardGroup for ids never requested or whose last load failed. loadCardGroup
 * sends the request from the computation scheduler, applies a 60-second timeout and handles the
 * result on the main thread, where both maps are written and the caller's listener is told.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;

import app.download.ResponseCallback;
import network.HttpClient;
import request.HttpRequest2;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import logging.TaggedLogger;
import text2.LayoutUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.plugins.RxJavaPlugins;
import app.rx.RxSchedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CardGroupCache {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(CardGroupCache.class);
    /**
     * Written only after a successful load; an entry here is returned before the load state is
     * even checked.
     */
    private HashMap<Integer, CardGroupInfo> cardGroupInfos = new HashMap<>();
    /**
     * LOADING from the start of a request, then LOADED or FAILED when the main-thread Observer
     * sees onNext or onError; no entry means the id was never requested.
     */
    private HashMap<Integer, LoadState> loadStates = new HashMap<>();

    /**
     * Runs on the main thread with the loaded data; not called when a load fails or times out.
     */
    public interface CardGroupListener {
        void onCardGroupLoaded(CardGroupInfo cardGroupInfo);
    }

    private enum LoadState {
        LOADING,
        LOADED,
        FAILED
    }

    private CardGroupCache() {
    }

    /**
     * Holder idiom: the JVM builds the single instance once, when getInstance first touches this
     * class.
     */
    private static class InstanceHolder {
        private static CardGroupCache instance = new CardGroupCache();
    }

    public static CardGroupCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The id is marked LOADING before the request is built, so lookups during the request return
     * null rather than fetching again; only this call's listener hears about the result.
     */
    public void loadCardGroup(final int cardHolderId, final CardGroupListener listener) {
        this.loadStates.put(Integer.valueOf(cardHolderId), LoadState.LOADING);
        ObservableOnSubscribe<CardGroupInfo> onSubscribe = new ObservableOnSubscribe<CardGroupInfo>() {

            @Override // io.reactivex.ObservableOnSubscribe
            public void subscribe(final ObservableEmitter<CardGroupInfo> emitter) throws Exception {
                String accessToken;
                String url = androidx.appcompat.app.GeneralUtils.serviceUrl();
                LayoutUtils.logExceptionPair("serverUrl is ", url, CardGroupCache.LOG, null);
                // If reading the token throws, the load still proceeds, sending an empty auth
                // cookie value.
                try {
                    accessToken = ServiceLocator.accountManager().getAccount().getAccountInfo().getAuthToken();
                } catch (Exception e) {
                    CardGroupCache.LOG.errorWithThrowable("Got Exception in doPost while building request", e);
                    accessToken = "";
                }
                HttpRequest2 builder = HttpClient.getInstance().newRequest();
                builder.url(url + "/third/discovery/client/restful/public/discovery/card-holder");
                builder.addParam("cardHolderId", String.valueOf(cardHolderId));
                builder.addParam("versionNumber", String.valueOf(1482));
                builder.addParam("clientType", "4");
                builder.addHeader("Cookie", "auth=" + accessToken);
                builder.execute(new ResponseCallback() {

                    @Override // app.download.ResponseCallback
                    public void onFailure(int code, String res) {
                        LayoutUtils.logExceptionPair("everhub_list_data 请求异常：", res, CardGroupCache.LOG, null);
                        // A client failure becomes an error on the stream, which the Observer
                        // records as FAILED.
                        emitter.onError(new Throwable());
                    }

                    @Override // app.download.ResponseCallback
                    public void onSuccess(int code, String res) {
                        LayoutUtils.logExceptionPair("everhub_list_data 请求结束：", res, CardGroupCache.LOG, null);
                        emitter.onNext((CardGroupInfo) CardGroupInfo.class.cast(new Gson().fromJson(res, (Type) CardGroupInfo.class)));
                        emitter.onComplete();
                    }
                });
            }
        };
        // With no value or error within 60000 ms, timeout signals an error that ends in onError
        // and marks the id FAILED.
        RxJavaPlugins.onAssembly(new ObservableCreate<>(onSubscribe)).subscribeOn(RxSchedulers.computationScheduler()).timeout(60000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override // io.reactivex.Observer
            public void onSubscribe(Disposable d) {
            }

            @Override // io.reactivex.Observer
            public void onNext(Object info) {
                CardGroupInfo userHomePageInfo = (CardGroupInfo) info;
                if (userHomePageInfo == null) {
                    CardGroupCache.LOG.infoWithThrowable("acme_feeds onNext ：userHomePageInfo is null", null);
                    return;
                }
                // Data is cached and the state set to LOADED before the listener runs, so a
                // getCardGroupInfo call made from the listener already gets the cached entry.
                CardGroupCache.this.cardGroupInfos.put(Integer.valueOf(cardHolderId), userHomePageInfo);
                CardGroupCache.this.loadStates.put(Integer.valueOf(cardHolderId), LoadState.LOADED);
                CardGroupListener cardGroupListener = listener;
                if (cardGroupListener != null) {
                    cardGroupListener.onCardGroupLoaded(userHomePageInfo);
                }
                TaggedLogger taggedLogger = CardGroupCache.LOG;
                StringBuilder message = LayoutUtils.newBuilder("acme_feeds onNext ：");
                message.append(userHomePageInfo.toString());
                taggedLogger.infoWithThrowable(message.toString(), null);
            }

            @Override // io.reactivex.Observer
            public void onError(Throwable e) {
                TaggedLogger taggedLogger = CardGroupCache.LOG;
                StringBuilder message = LayoutUtils.newBuilder("acme_feeds 请求结束 onError ：");
                message.append(e.getMessage());
                taggedLogger.infoWithThrowable(message.toString(), null);
                // The listener is not informed; the next getCardGroupInfo call for this id starts
                // a fresh load.
                CardGroupCache.this.loadStates.put(Integer.valueOf(cardHolderId), LoadState.FAILED);
            }

            @Override // io.reactivex.Observer
            public void onComplete() {
            }
        });
    }

    /**
     * Example for id 7: the first call finds no entries, starts a load and returns null; calls
     * while loading return null; after success the cached info comes back; after a failure another
     * load starts and null is returned.
     */
    public CardGroupInfo getCardGroupInfo(int cardHolderId, CardGroupListener listener) {
        if (this.cardGroupInfos.containsKey(Integer.valueOf(cardHolderId))) {
            return this.cardGroupInfos.get(Integer.valueOf(cardHolderId));
        }
        if (this.loadStates.containsKey(Integer.valueOf(cardHolderId))) {
            LoadState state = this.loadStates.get(Integer.valueOf(cardHolderId));
            if (state == LoadState.LOADING) {
                return null;
            }
            if (state == LoadState.LOADED) {
                return this.cardGroupInfos.get(Integer.valueOf(cardHolderId));
            }
            if (state != LoadState.FAILED) {
                return null;
            }
            loadCardGroup(cardHolderId, listener);
            return null;
        } else {
            loadCardGroup(cardHolderId, listener);
            return null;
        }
    }
}
