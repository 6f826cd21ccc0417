/*
 * Wraps a VolleyError, keeping it as the cause and copying the HTTP status and the body text from
 * its networkResponse when present.
 */
package ian.and.lib.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

/**
 * Unchecked. The status code is 0 when there is no network response.
 */
public class ApiError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	int statusCode = 0;
	/**
	 * Null when there is no response or the response has no data.
	 */
	String responseBody;

	public ApiError() {
		super();
	}

	public ApiError(String msg) {
		super(msg);
	}

	public ApiError(VolleyError error) {
		super(error.getMessage(), error);
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			statusCode = response.statusCode;
			if (response.data != null) {
				try {
					responseBody = new String(response.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform's default charset.
					responseBody = new String(response.data);
				}
			}
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
