/*
 * Checks three cases of cached calls: a stored response answers the second call with no request,
 * an entry with a zero cache period is fetched again, and collecting one Flow a second time makes
 * a new request. The network is an OkHttp interceptor that never leaves the process and numbers
 * each body, so "item n" shows how many requests were made. Each Flow is read through its first
 * value.
 */
package com.evernote.cache.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.auth.Md5Hasher;
import app.cache.Cacheable;
import cache.CachePolicy;
import com.evernote.cache.bean.CachedResponse;
import com.evernote.cache.mmkv.MmkvCache;
import com.google.gson.Gson;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** Cached requests, as EldarenApiManager builds them: Retrofit with CacheAdapterFactory over MmkvCache. */
@RunWith(RobolectricTestRunner.class)
public class CacheAdapterFactoryTest {

    public static class Item {
        String name;
    }

    interface Api {
        /**
         * IF_NO_CACHE_THEN_NET with no cache period given: the second call finds the response
         * stored by the first.
         */
        @Cacheable(cacheKey = "kept", strategy = CachePolicy.IF_NO_CACHE_THEN_NET)
        @GET("item")
        Flow<CachedResponse<Item>> kept();

        /**
         * A cache period of 0 makes the stored entry already expired on the next call, so that
         * call goes to the network.
         */
        @Cacheable(cacheKey = "expired", cachePeriod = 0, strategy = CachePolicy.IF_NO_CACHE_THEN_NET)
        @GET("item")
        Flow<CachedResponse<Item>> expired();
    }

    /**
     * Every client this test instance builds shares this counter, and JUnit makes a new instance
     * per test, so each test counts from 0.
     */
    private final AtomicInteger requests = new AtomicInteger();

    private Api api() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            int n = requests.incrementAndGet();
            // Answers every request locally with status 200 and a JSON body naming the request's
            // number, e.g. "item 2" for the second request.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{\"name\":\"item " + n + "\"}"))
                    .build();
        }).build();
        return new Retrofit.Builder().client(client).baseUrl("http://localhost/")
                .addCallAdapterFactory(new CacheAdapterFactory(new MmkvCache(RuntimeEnvironment.getApplication(), 1024 * 1024L), new Gson(), new Md5Hasher()))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);
    }

    private static CachedResponse<Item> first(Flow<CachedResponse<Item>> flow) throws InterruptedException {
        // runBlocking waits for FlowKt.first, which collects the flow and stops after the first
        // response it emits.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> FlowKt.first(flow, continuation));
    }

    @Test
    public void aStoredResponseAnswersTheNextCallWithoutTheNetwork() throws Exception {
        Api api = api();
        CachedResponse<Item> fromNet = first(api.kept());
        CachedResponse<Item> fromCache = first(api.kept());

        assertFalse(fromNet.isCache());
        assertTrue(fromCache.isCache());
        assertEquals("item 1", fromCache.getResponseBody().name);
        assertEquals(1, requests.get());
    }

    @Test
    public void anExpiredEntryIsFetchedAgain() throws Exception {
        Api api = api();
        first(api.expired());
        CachedResponse<Item> again = first(api.expired());

        assertFalse(again.isCache());
        assertEquals("item 2", again.getResponseBody().name);
        assertEquals(2, requests.get());
    }

    @Test
    public void aFlowCollectedAgainFetchesFromTheNetworkAgain() throws Exception {
        Flow<CachedResponse<Item>> flow = api().expired();
        first(flow);
        CachedResponse<Item> again = first(flow);

        assertFalse(again.isCache());
        assertEquals("item 2", again.getResponseBody().name);
    }
}
