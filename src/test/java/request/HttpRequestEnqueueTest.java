/*
 * Posts to a local port that was opened and closed again, so that nothing listens on it. It then
 * polls until the enqueue callback has run, and expects exactly one reply with the body "{}".
 */
package request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import network.HttpClient;

/** A queued call that fails still reaches its caller, as an empty reply, so the caller's no-answer branch runs. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestEnqueueTest {

    @Test
    public void aFailedCallReachesTheCallerAsAnEmptyReply() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort(); // closed again: nothing listens there
        }
        List<String> replies = new ArrayList<>();
        // The callback is a Kotlin function type, so the Java lambda must return Unit.
        HttpClient.getInstance().post().url("http://127.0.0.1:" + port + "/check").enqueue(body -> {
            replies.add(body);
            return kotlin.Unit.INSTANCE;
        });
        // This loop runs at most 50 rounds of 100 ms, about five seconds. The sleep gives the
        // failing call time to finish, and idling the paused Robolectric main looper runs anything
        // posted to the main thread.
        for (int i = 0; i < 50 && replies.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks that the reply was delivered once and not more.
        assertEquals(1, replies.size());
        assertEquals("{}", replies.get(0));
    }
}
