/*
 * Tests ScHttp's asynchronous JSON request against a local JDK HttpServer. getVersion sends a body
 * with a method, and the listener set beforehand later receives either the parsed reply or null.
 * The listener runs on the main looper, so each wait idles the looper between sleeps. The second
 * test keeps two requests in flight on one instance and orders their replies with a latch.
 */
package com.melmenex.screcorderlite.schttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScHttpTest {
    /**
     * Bound in each test to the loopback address on a free port, and stopped after the test if
     * still set.
     */
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Runs getVersion as the app would and waits until the listener hears back on the main looper. */
    private JSONObject load(String url, JSONObject body) throws Exception {
        // One-element arrays let the lambda set values that the method reads after the wait.
        final boolean[] called = {false};
        final JSONObject[] got = {null};
        ScHttp http = new ScHttp();
        http.setOnHttpLoadListener(json -> { called[0] = true; got[0] = json; });
        http.getVersion(url, body, "POST");
        // Up to 500 waits of 20 ms, about ten seconds.
        for (int i = 0; i < 500 && !called[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("listener called for " + url, called[0]);
        return got[0];
    }

    @Test
    public void jsonReplyIsParsedAndEveryFailureGivesNull() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Records the method, Content-Type and body, so the first request shows that
            // getVersion posts its body as application/json.
            requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = (ex.getRequestURI().getPath().equals("/bad") ? "<html>no json</html>"
                    : "{\"version\":\"3\",\"code\":7}").getBytes(StandardCharsets.UTF_8);
            // /missing gets a 404 with a JSON body, so the null there comes from the status, not
            // from the content.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        JSONObject reply = load(base + "/version", new JSONObject().put("app", "sc"));
        assertEquals("3", reply.getString("version"));
        assertEquals(7, reply.getInt("code"));
        assertEquals("POST application/json {\"app\":\"sc\"}", requests.get(0));

        // A body that is not JSON, an error status, a malformed URL and a refused connection all
        // reach the listener as null.
        assertNull(load(base + "/bad", new JSONObject()));
        assertNull(load(base + "/missing", new JSONObject()));
        // A URL with no scheme cannot be opened at all.
        assertNull(load("no-scheme/version", new JSONObject()));
        server.stop(0);
        // Cleared so the After hook does not stop the server a second time.
        server = null;
        assertNull(load(base + "/version", new JSONObject()));
    }

    /** Two requests in flight on one instance: each goes to its own address and gets its own reply. */
    @Test
    public void twoRequestsAtOnceEachGetTheirOwnReply() throws Exception {
        CountDownLatch fastDone = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A thread pool lets the /fast handler answer while the /slow handler waits on the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            try {
                // /slow waits up to five seconds, until the fast reply has reached the listener.
                if (path.equals("/slow")) fastDone.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] out = ("{\"p\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> replies = new ArrayList<>();
        ScHttp http = new ScHttp();
        http.setOnHttpLoadListener(json -> replies.add(json == null ? null : json.optString("p")));
        http.getVersion(base + "/slow", new JSONObject(), "POST");
        http.getVersion(base + "/fast", new JSONObject(), "POST");
        for (int i = 0; i < 500 && replies.size() < 2; i++) {
            // The latch opens once the first reply is recorded, letting /slow answer; the expected
            // order shows each reply went back to its own request.
            if (!replies.isEmpty()) fastDone.countDown();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("/fast", "/slow"), replies);
    }
}
