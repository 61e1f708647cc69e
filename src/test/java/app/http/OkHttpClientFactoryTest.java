/*
 * Checks that the factory's client caches a response even when the server sends Cache-Control:
 * no-cache. A local server numbers each body it serves, and two identical calls must both read
 * "page 1", so the second answer cannot be the server's second response.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientFactoryTest {

    @Test
    public void aPageSentWithNoCacheIsReadFromTheCacheTheSecondTime() throws Exception {
        // Counts the responses served; the number inside each body shows which server response a
        // call received.
        AtomicInteger served = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("page " + served.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClientFactory(RuntimeEnvironment.getApplication()).createClient();
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/a").build();
            for (int i = 0; i < 2; i++) {
                // try-with-resources closes each response, which releases its connection before
                // the next call.
                try (Response response = client.newCall(request).execute()) {
                    assertEquals("page 1", response.body().string());
                }
            }
        } finally {
            server.stop(0);
        }
    }
}
