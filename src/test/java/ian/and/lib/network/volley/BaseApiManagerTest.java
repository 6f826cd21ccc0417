/*
 * Runs the API manager end to end against a JDK HttpServer on a free local port. The server echoes
 * each request's method, raw query, body and X-Token header back as JSON, or answers /missing with
 * 404 and the body gone. Every test sets the shared queue and base URL again in setUp. Each call
 * is then made in one of two ways: blocking on a worker thread while the main looper is pumped, or
 * with a callback whose fields are polled.
 */
package ian.and.lib.network.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ian.and.lib.IanApplication;

/** Requests go through the default queue and OkHttpStack to a server on 127.0.0.1 that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IanApplication.class)
public class BaseApiManagerTest {
    static class Echo {
        String method, query, body, token;
    }

    /**
     * Records whichever callback arrives. await polls these two fields, so both must start out
     * null.
     */
    static class Got<T> extends ApiResponse<T> {
        T data;
        ApiError error;

        public void onSuccess(T data) { this.data = data; }

        public void onError(ApiError e) { error = e; }
    }

    HttpServer server;
    final Map<String, String> headers = Collections.singletonMap("X-Token", "t1");

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Echo e = new Echo();
            e.method = ex.getRequestMethod();
            e.query = ex.getRequestURI().getRawQuery();
            e.body = read(ex.getRequestBody());
            e.token = ex.getRequestHeaders().getFirst("X-Token");
            boolean missing = ex.getRequestURI().getPath().equals("/missing");
            // The echo is written with the same Gson the manager parses with, so the field names
            // match when Echo is read back.
            byte[] out = (missing ? "gone" : BaseApiManager.getGson().toJson(e)).getBytes("UTF-8");
            ex.sendResponseHeaders(missing ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        BaseApiManager.queueInit(false);
        // Queue and base URL are static, and each test's server listens on a new port, so both are
        // set again before every test.
        BaseApiManager.init("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads single bytes until end of stream and decodes them all at once, so multibyte UTF-8
        // characters are never split.
        for (int b; (b = in.read()) != -1; )
            out.write(b);
        return out.toString("UTF-8");
    }

    static ApiParams params() {
        ApiParams p = new ApiParams();
        // The space must be form-encoded and arrive as a+b. The int 3 must arrive as the text n=3.
        p.put("q", "a b");
        p.put("n", 3);
        return p;
    }

    /** A blocking call waits for a delivery on the main looper, so it runs on a worker as the app's do. */
    static <T> T blocking(Callable<T> call) throws Exception {
        // The call blocks until its answer is delivered on the main looper, so it cannot run on
        // the thread that pumps that looper.
        Future<T> f = Executors.newSingleThreadExecutor().submit(call);
        while (!f.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        try {
            return f.get();
        } catch (ExecutionException e) {
            // Rethrows the call's own exception, such as ApiError, so that tests can catch it by
            // type.
            throw (Exception) e.getCause();
        }
    }

    static void await(Got<?> got) throws InterruptedException {
        // Gives up after 1000 rounds of about 5 ms each, roughly five seconds, and returns
        // quietly. The caller's assertions then fail on the null fields.
        for (int i = 0; i < 1000 && got.data == null && got.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void getAndDeleteSendParamsInQueryPostAndPutInBody() throws Exception {
        for (String m : new String[] {"GET", "DELETE", "POST", "PUT"}) {
            Echo e = blocking(() -> m.equals("GET") ? BaseApiManager.selectiveGet(Echo.class, "/items", null, params(), headers)
                    : m.equals("DELETE") ? BaseApiManager.selectiveDelete(Echo.class, "/items", null, params(), headers)
                    : m.equals("POST") ? BaseApiManager.selectivePost(Echo.class, "/items", null, params(), headers)
                    : BaseApiManager.selectivePut(Echo.class, "/items", null, params(), headers));
            assertEquals(m, e.method);
            assertEquals("t1", e.token);
            if (m.equals("GET") || m.equals("DELETE")) {
                // GET and DELETE carry the params in the URL query, in insertion order, and send
                // an empty body.
                assertEquals(m, "q=a+b&n=3", e.query);
                assertEquals(m, "", e.body);
            } else {
                // getRawQuery gives null when the URL has no query at all, which shows that POST
                // and PUT put nothing there.
                assertNull(m, e.query);
                // Only containment is checked, so the order of the body params is not fixed.
                assertTrue(m + " " + e.body, e.body.contains("q=a+b") && e.body.contains("n=3"));
            }
        }
    }

    /** Volley asks again for the body of a request it retries; a multipart body then holds each part once again. */
    @Test
    public void multipartBodyIsTheSameWhenAskedTwice() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        Files.write(photo.toPath(), "사진".getBytes("UTF-8"));
        ApiParams p = params();
        p.put("photo", photo);
        ApiRequest request = new ApiRequest(Request.Method.POST, "http://127.0.0.1/items", null, null, p, null);
        String first = new String(request.getBody(), "UTF-8");
        // Building the body a second time must give the same bytes, not a body whose parts appear
        // twice.
        assertEquals(first, new String(request.getBody(), "UTF-8"));
    }

    @Test
    public void queuedRequestReturnsAtOnceAndDeliversParsedResultOnMainLooper() throws Exception {
        Got<Echo> got = new Got<>();
        // With a callback the request is queued and null returns at once. The parsed result comes
        // later through onSuccess.
        assertNull(BaseApiManager.selectivePost(Echo.class, "/items", got, params(), headers));
        assertNull(got.data);
        await(got);
        assertNull(got.error);
        assertEquals("POST", got.data.method);
        assertEquals("t1", got.data.token);
    }

    @Test
    public void non2xxAnswerBecomesApiErrorWithStatusAndBody() throws Exception {
        try {
            // With no callback the call blocks, and the error is thrown from it rather than
            // delivered.
            blocking(() -> BaseApiManager.selectiveGet(String.class, "/missing", null, null, null));
            fail();
        } catch (ApiError e) {
            assertEquals(404, e.getStatusCode());
            assertEquals("gone", e.getResponseBody());
        }
        Got<String> got = new Got<>();
        // The same 404 sent through the callback path arrives in onError with the same status and
        // body.
        BaseApiManager.selectiveDelete(String.class, "/missing", got, null, headers);
        await(got);
        assertNull(got.data);
        assertEquals(404, got.error.getStatusCode());
        assertEquals("gone", got.error.getResponseBody());
    }
}
