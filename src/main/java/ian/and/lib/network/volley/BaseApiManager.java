/*
 * Builds Volley requests for GET, POST, PUT, DELETE and HEAD, resolves routes against a shared
 * base URL, and turns string responses into typed values with a shared Gson. Asynchronous calls
 * wrap an optional pre-handler and a handler into Volley listeners, both fed the same parsed value
 * or ApiError, then add the request to a queue. Synchronous calls use one RequestFuture as both
 * listeners and block in syncRequest until it completes. The selective methods choose between the
 * two by whether a handler is given. init must run before any request, since syncRequest and parse
 * use queue and gson directly.
 */
package ian.and.lib.network.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ian.and.lib.IanApplication;
import ian.and.lib.network.OkHttpStack;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * API 매니저
 */
public class BaseApiManager {
	/**
	 * When true, makeRequest also logs the headers and params of each request.
	 */
	public static boolean DEBUG = false;
	static String baseUrl = null;
	static Gson gson;

	/**
	 * Per-attempt timeout in milliseconds, fed to the retry policy set in makeRequest.
	 */
	static int TIMEOUT = 10000;

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static Gson getGson() {
		return gson;
	}

	/**
	 * Shared queue used by every overload without a queue argument and by every synchronous call;
	 * queueInit replaces it.
	 */
	public static RequestQueue queue;

	/**
	 * 최초 실행시에 초기화가 되어야 된다.
	 * 
	 * @param baseUrl
	 */
	public static synchronized void init(String baseUrl) {
		// The URL is replaced on every call, but the queue and Gson are only created when absent,
		// so a second init changes just the URL and keeps a Gson set earlier through gsonInit.
		BaseApiManager.baseUrl = baseUrl;

		if (queue == null)
			queueInit(false);
		if (gson == null)
			gsonInit(null);
	}

	/**
	 * HTTP 통신을 위한 객체를 초기화 한다.
	 * 
	 * @param isTestMode
	 */
	public synchronized static void queueInit(boolean isTestMode) {

		// The old queue is stopped before the field is overwritten so its dispatcher threads do
		// not keep running unreferenced.
		if (queue != null) {
			queue.stop();
		}

		if (isTestMode == false) {
			// Volley.newRequestQueue starts the queue itself and delivers callbacks on the Android
			// main thread.
			queue = Volley.newRequestQueue(IanApplication.context, new OkHttpStack());
		} else {
			// Test mode uses no cache, four network threads and its own single-thread delivery
			// executor, so callbacks do not need the Android main looper. Its thread ends once idle,
			// so a replaced queue leaves none behind.
			Network network = new BasicNetwork(new OkHttpStack());

			ResponseDelivery delivery = new ExecutorDelivery(new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
			queue = new RequestQueue(new NoCache(), network, 4, delivery);
			// A queue built through the constructor does not dispatch anything until start is
			// called.
			queue.start();
		}
	}

	public static synchronized void gsonInit(GsonBuilder builder) {
		// With no builder a default Gson is used; passing a builder lets callers register adapters
		// before requests are parsed.
		if (builder == null)
			gson = new GsonBuilder().create();
		else
			gson = builder.create();
	}

	@SuppressWarnings("unchecked")
	public static <T> T selectiveGet(Class<T> clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) throws ApiError {
		// With no handler the call blocks and returns the parsed value; with a handler the request
		// is queued, null is returned at once, and the result arrives through the handler.
		T result = null;
		if (handler == null)
			result = get(clazz, route, params, headers);
		else
			get(clazz, route, null, handler, params, headers, queue);

		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Type clazz, String url, ApiParams params, Map<String, String> headers) throws ApiError {
		T result = null;
		// The future serves as both success and error listener, and the null queue keeps
		// makeRequest from enqueuing it because syncRequest adds it itself.
		RequestFuture<String> reqFuture = RequestFuture.newFuture();
		Request request = makeRequest(Method.GET, url, reqFuture, reqFuture, params, headers, null);
		result = syncRequest(clazz, request);
		return result;
	}

	/**
	 * 단일 함수로 get을 처리.
	 * 
	 * @param preHandler
	 * @param route
	 * @param handler
	 * @param params
	 */
	public static <T> Request get(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params, Map<String, String> headers, RequestQueue queue) {
		// A null queue returns the built request without sending it, so the caller can add it to a
		// queue later.
		return makeRequest(clazz, Method.GET, route, preHandler, handler, params, headers, queue);
	}

	public static <T> Request get(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params) {
		// These shorter overloads fill in null headers or a null pre-handler and always use the
		// shared queue.
		return get(clazz, route, preHandler, handler, params, null, queue);
	}

	public static <T> Request get(Type clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) {
		return get(clazz, route, null, handler, params, headers, queue);
	}

	public static <T> Request get(Type clazz, String route, ApiResponse<T> handler, ApiParams params) {
		return get(clazz, route, null, handler, params, null, queue);
	}

	@SuppressWarnings("unchecked")
	public static <T> T selectivePost(Class<T> clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) throws ApiError {
		// Same split as selectiveGet: blocking and returning the value without a handler, queued
		// with null returned when a handler is given.
		T result = null;
		if (handler == null)
			result = post(clazz, route, params, headers);
		else
			post(clazz, route, null, handler, params, headers, queue);

		return result;
	}

	// 동기방식
	@SuppressWarnings("unchecked")
	public static <T> T post(Type clazz, String url, ApiParams params, Map<String, String> headers) throws ApiError {
		T result = null;
		RequestFuture<String> reqFuture = RequestFuture.newFuture();
		Request request = makeRequest(Method.POST, url, reqFuture, reqFuture, params, headers, null);
		result = syncRequest(clazz, request);
		return result;
	}

	/**
	 * 
	 * @param clazz
	 *            응답을 변환할 타입
	 * @param route
	 *            요청할 url
	 * @param preHandler
	 * @param handler
	 * @param params
	 *            요청할 변수들
	 * @return 생성된 요청
	 */
	public static <T> Request post(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params, Map<String, String> headers, RequestQueue queue) {
		return makeRequest(clazz, Method.POST, route, preHandler, handler, params, headers, queue);
	}

	public static <T> Request post(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params) {
		return post(clazz, route, preHandler, handler, params, null, queue);
	}

	public static <T> Request post(Type clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) {
		return post(clazz, route, null, handler, params, headers, queue);
	}

	public static <T> Request post(Type clazz, String route, ApiResponse<T> handler, ApiParams params) {
		return post(clazz, route, null, handler, params, null, queue);
	}

	@SuppressWarnings("unchecked")
	public static <T> T selectivePut(Class<T> clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) throws ApiError {
		T result = null;
		if (handler == null)
			result = put(clazz, route, params, headers);
		else
			put(clazz, route, null, handler, params, headers, queue);

		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T put(Type clazz, String url, ApiParams params, Map<String, String> headers) throws ApiError {
		T result = null;
		RequestFuture<String> reqFuture = RequestFuture.newFuture();
		Request request = makeRequest(Method.PUT, url, reqFuture, reqFuture, params, headers, null);
		result = syncRequest(clazz, request);
		return result;
	}

	/**
	 * 
	 * @param clazz
	 *            응답을 변환할 타입
	 * @param route
	 *            요청할 url
	 * @param preHandler
	 * @param handler
	 * @param params
	 * @return 생성된 요청
	 */
	public static <T> Request put(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params, Map<String, String> headers, RequestQueue queue) {
		return makeRequest(clazz, Method.PUT, route, preHandler, handler, params, headers, queue);
	}

	public static <T> Request put(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params) {
		return put(clazz, route, preHandler, handler, params, null, queue);
	}

	public static <T> Request put(Type clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) {
		return put(clazz, route, null, handler, params, headers, queue);
	}

	public static <T> Request put(Type clazz, String route, ApiResponse<T> handler, ApiParams params) {
		return put(clazz, route, null, handler, params, null, queue);
	}

	@SuppressWarnings("unchecked")
	public static <T> T selectiveDelete(Class<T> clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) throws ApiError {
		T result = null;
		if (handler == null) // 동기호출
			result = delete(clazz, route, params, headers);
		else
			// 비동기
			delete(clazz, route, null, handler, params, headers, queue);

		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T delete(Type clazz, String url, ApiParams params, Map<String, String> headers) throws ApiError {
		T result = null;
		RequestFuture<String> reqFuture = RequestFuture.newFuture();
		Request request = makeRequest(Method.DELETE, url, reqFuture, reqFuture, params, headers, null);
		result = syncRequest(clazz, request);
		return result;
	}

	/**
	 * 
	 * @param clazz
	 *            응답을 변환할 타입
	 * @param route
	 *            요청할 url
	 * @param preHandler
	 * @param handler
	 * @param params
	 * @return 생성된 요청
	 */
	public static <T> Request delete(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params, Map<String, String> headers, RequestQueue queue) {
		return makeRequest(clazz, Method.DELETE, route, preHandler, handler, params, headers, queue);
	}

	public static <T> Request delete(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params) {
		return delete(clazz, route, preHandler, handler, params, null, queue);
	}

	public static <T> Request delete(Type clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) {
		return delete(clazz, route, null, handler, params, headers, queue);
	}

	public static <T> Request delete(Type clazz, String route, ApiResponse<T> handler, ApiParams params) {
		return delete(clazz, route, null, handler, params, null, queue);
	}

	@SuppressWarnings("unchecked")
	public static <T> T selectiveHead(Class<T> clazz, String route, ApiResponse<T> handler, ApiParams params, Map<String, String> headers) throws ApiError {
		// Always asynchronous whether or not a handler is given, and always returns null; with a
		// null handler the response is parsed and dropped.
		head(clazz, route, null, handler, params, headers, queue);

		return null;
	}

	public static <T> Request head(Type clazz, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params, Map<String, String> headers, RequestQueue queue) {
		return makeRequest(clazz, Method.HEAD, route, preHandler, handler, params, headers, queue);
	}

	/**
	 * 자주 사용되지 않는 메쏘드는 클래스를 명시해 주는 형태를 사용하지 않고, String이냐 Class타입이냐에 따라서 타입을 결정
	 * 
	 * @param clazz
	 * @param method
	 * @param route
	 * @param preHandler
	 * @param handler
	 * @param params
	 * @param queue
	 * @return
	 */
	public static <T> Request makeRequest(Type clazz, int method, String route, ApiResponse<T> preHandler, ApiResponse<T> handler, ApiParams params, Map<String, String> headers,
			RequestQueue queue) {
		// Turns the typed handlers into Volley listeners, then builds and queues the request
		// through the listener-based overload.
		return makeRequest(method, route, makeSuccessHandler(clazz, preHandler, handler), makeErrorHandler(preHandler, handler), params, headers, queue);
	}

	/**
	 * 직접 리소너를 넣을 경우에 그런데 현재 이 부분이 파라미터가 string으로 결정 되어있음 - 잘못 구성된것
	 * 
	 * @param method
	 * @param route
	 * @param successHandler
	 * @param errorHandler
	 * @param params
	 * @param headers
	 * @param queue
	 * @return
	 */
	public static Request makeRequest(int method, String route, Response.Listener successHandler, Response.ErrorListener errorHandler, ApiParams params, Map<String, String> headers,
			RequestQueue queue) {
		String fields = "";

		// Only GET and DELETE put params in the query string; for example, route "/items" with
		// params rendering as "page=2" gives "/items?page=2". For other methods the URL carries no
		// params.
		if (params != null && (method == Method.GET || method == Method.DELETE))
			fields = "?" + params.getUrlTypeParams();
		else if (params != null && params.isJustPostBody() == false) {
			/*
			 * 이 경우 멀티파트 및 헤더에 값을 설정하는 부분이 들어가 있어야 함
			 */
		}

		String loadUrl = "";
		// Any route starting with "http", "https" included, is used as an absolute URL; others are
		// appended to baseUrl with no separator added, so one of the two must carry the slash.
		if (route.startsWith("http")) {
			loadUrl = route + fields;
		} else {
			loadUrl = baseUrl + route + fields;
		}

		// Printed for every request, regardless of DEBUG.
		System.out.println("요청전 최종 주소 : " + loadUrl);

		if (DEBUG)
			System.out.println(String.format("[API] Request URL:%s, header: %s, params:%s", baseUrl + route, headers, params));

		Request<String> request = new ApiRequest(method, loadUrl, successHandler, errorHandler, params, headers);

		// One retry with the default backoff multiplier: Volley grows the timeout by that
		// multiplier per retry, so with 10000 ms and a multiplier of 1 the second attempt gets
		// 20000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (queue != null)
			queue.add(request);

		return request;
	}

	/**
	 * 동기식 리퀘스트
	 * 
	 * @param clazz
	 * @param request
	 * @return
	 * @throws ApiError
	 */
	@SuppressWarnings("unchecked")
	public static <T> T syncRequest(Type clazz, Request request) throws ApiError {
		T result = null;
		// The request must have been built with a RequestFuture as its error listener, as the
		// synchronous get, post, put and delete build it; any other listener makes the cast below
		// throw.
		queue.add(request);

		RequestFuture<String> reqFuture = (RequestFuture<String>) request.getErrorListener();

		try {
			// The wait is 5 seconds, shorter than the 10-second per-attempt timeout, so a slow
			// call ends in TIMEOUT here while the request may still complete in the queue with its
			// result unused.
			String str = reqFuture.get(5, TimeUnit.SECONDS);
			result = parse(clazz, str);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up the stack can still see it.
			Thread.currentThread().interrupt();
			throw new ApiError("INTERRUPTED");
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// Volley failures keep their error inside the ApiError; any other cause is reduced to
			// UNKNOWN ERROR.
			if (cause != null && VolleyError.class.isAssignableFrom(cause.getClass()))
				throw new ApiError((VolleyError) cause);
			else
				throw new ApiError("UNKNOWN ERROR");
		} catch (TimeoutException e) {
			throw new ApiError("TIMEOUT");
		}
		return result;
	}

	/**
	 * db나 obj를 처리해야 하는 경우가 있음
	 * 
	 * @param clazz
	 * @param str
	 * @return
	 */
	public static <T> T parse(Type clazz, String str) {

		// Every response body is printed, regardless of DEBUG.
		System.out.println("[API] " + str);

		T result = null;
		// Asking for String skips Gson and returns the raw body; any other type is parsed as JSON.
		if (String.class == clazz) {
			result = (T) str;
		} else {
			result = gson.fromJson(str, clazz);
		}
		return result;
	}

	/**
	 * String을 넘길 경우 우선 clazz가 String으로 변경됨
	 * 
	 * @param clazz
	 * @param preHandler
	 * @param handler
	 * @return
	 */
	public static <T> Response.Listener<String> makeSuccessHandler(final Class<T> clazz, final ApiResponse<T> preHandler, final ApiResponse<T> handler) {
		// The cast selects the Type overload; without it this method would call itself.
		return makeSuccessHandler((Type) clazz, preHandler, handler);
	}

	public static <T> Response.Listener<String> makeSuccessHandler(final Type type, final ApiResponse<T> preHandler, final ApiResponse<T> handler) {

		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The body is parsed once and the same object goes to preHandler first, then
				// handler; this runs on the queue's delivery thread.
				T result = parse(type, response);
				if (preHandler != null)
					preHandler.onSuccess(result);
				if (handler != null)
					handler.onSuccess(result);
			}
		};
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Response.ErrorListener makeErrorHandler(final ApiResponse preHandler, final ApiResponse handler) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// One ApiError is built and shared by both handlers, called in the same order as
				// on success.
				ApiError error = new ApiError(volleyError);
				if (preHandler != null)
					preHandler.onError(error);
				if (handler != null)
					handler.onError(error);
			}
		};
	}

	public static String encode(String param) {
		String result = null;
		try {
			// URLEncoder writes spaces as "+", which becomes "%20", e.g. "a b" to "a%20b"; a
			// literal plus is already encoded as "%2B" and stays untouched. On failure the stack
			// trace is printed and null returned.
			result = URLEncoder.encode(param, "UTF-8").replaceAll("\\+", "%20");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
