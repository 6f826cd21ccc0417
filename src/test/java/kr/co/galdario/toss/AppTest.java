package kr.co.galdario.toss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue.RequestEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;
import ian.and.lib.network.volley.BaseApiManager;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.response.LoginResponse;
import kr.co.galdario.toss.server.ApiServer;

/** Base of the app's tests: the app as Robolectric starts it (TossApp_ from the manifest), talking to the replacement server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "tester@shop.example", PASSWORD = "test1234";
    protected static ApiServer server;
    /** Requests the app's queue holds that have not yet answered (or failed, or been cancelled). */
    private static AtomicInteger inFlight;

    /** A new server, with its seeded data, for each test class. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        ApiManager.getInstance();
        BaseApiManager.queueInit(false);
        BaseApiManager.init(server.baseUrl());
        AtomicInteger count = inFlight = new AtomicInteger();
        BaseApiManager.queue.addRequestEventListener((request, event) -> {
            if (event == RequestEvent.REQUEST_QUEUED) count.incrementAndGet();
            if (event == RequestEvent.REQUEST_FINISHED) count.decrementAndGet();
        });
    }

    /** Signs in as the server's seeded user, as LoginFragment does. */
    protected static void signIn() throws Exception {
        LoginResponse login = call(r -> ApiManager.getInstance().login(EMAIL, PASSWORD, r));
        ApiManager.getInstance().setUserInfo(EMAIL, PASSWORD, login.getToken());
    }

    /**
     * Lets the main looper run until the condition holds (Volley answers on it) and every request sent so far has
     * answered, so that a test leaves a screen, as a user does, once it has shown what it loaded.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call() && inFlight.get() == 0) return;
        }
        throw new AssertionError("timed out");
    }

    /** Runs one ApiManager request and waits for its answer; an error is thrown. */
    protected static <T> T call(Consumer<ApiResponse<T>> request) throws Exception {
        final Object[] out = new Object[2];
        request.accept(new ApiResponse<T>() {
            @Override
            public void onSuccess(T data) {
                out[0] = data;
                out[1] = Boolean.TRUE;
            }

            @Override
            public void onError(ApiError e) {
                out[1] = e;
            }
        });
        await(() -> out[1] != null);
        if (out[1] instanceof ApiError) throw (ApiError) out[1];
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    /** The activity the app started last, created as the system would. */
    protected static <A extends Activity> A next(Class<A> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
