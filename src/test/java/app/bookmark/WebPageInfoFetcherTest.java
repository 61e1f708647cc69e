/*
 * Checks that a page whose image link answers 404 still yields its title and description. A local
 * HttpServer serves one HTML page at /page and a 404 for any other path, and the test waits for
 * the fetcher's first result on the io scheduler.
 */
package app.bookmark;

import static org.junit.Assert.assertEquals;

import com.evernote.client.StandInSignIn;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.schedulers.Schedulers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageInfoFetcherTest {

    /** A bookmark is inserted in a note, so its page is fetched while signed in. */
    @Rule
    public final StandInSignIn signIn = new StandInSignIn("ann@mail.test");

    @Test
    public void aPageWhoseFirstPictureIsGoneStillGivesItsTitleAndDescription() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("<html><head><title>Trips</title><meta name=\"description\" content=\"Where to go\"></head>"
                    + "<body><img src=\"/gone.png\"></body></html>").getBytes(StandardCharsets.UTF_8);
            boolean page = exchange.getRequestURI().getPath().equals("/page");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // A length of -1 sends the 404 with no body, so the missing image gives the fetcher
            // nothing to read.
            exchange.sendResponseHeaders(page ? 200 : 404, page ? body.length : -1);
            if (page) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            WebPageInfoFetcher.WebPageInfo info = new WebPageInfoFetcher(RuntimeEnvironment.getApplication())
                    .fetchPageInfo("http://127.0.0.1:" + server.getAddress().getPort() + "/page")
                    .subscribeOn(Schedulers.io())
                    .blockingFirst();
            assertEquals("Trips", info.getTitle());
            assertEquals("Where to go", info.getDescription());
            // The missing image leaves the image data as an empty string, not null, while both
            // text fields are kept.
            assertEquals("", info.getImageData());
        } finally {
            server.stop(0);
        }
    }
}
