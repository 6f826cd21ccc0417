/*
 * A callback pair for a request result: typed data on success, an ApiError on failure.
 */
package ian.and.lib.network.volley;

public abstract class ApiResponse<T> {
    public abstract void onSuccess(T data);

    public abstract void onError(ApiError e);
}
