/*
 * Extends Volley's StringRequest to send ApiParams as form fields, as a raw post body or as a
 * multipart body, with an optional fixed header map. The constructor decides once whether the
 * request is multipart: only when the method is neither GET nor DELETE and the params report
 * multipart. After that, getBody, getBodyContentType and getParams all branch on that flag. Before
 * the base class parses a response, it adds a UTF-8 charset to the Content-Type when UTF-8 is not
 * already named.
 */
package ian.and.lib.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;

public class ApiRequest extends StringRequest {
    // query parameters
    ApiParams params;

    // headers
    Map<String, String> headers;

    // method type
    final int method;

    //for multipart request
    private MultipartEntity entity = null;
    private boolean isEntityBuilt = false;
    boolean isMultiPartRequest = false;
    /**
     * Also serves as the whole Content-Type when the response has none.
     */
    protected static final String TYPE_UTF8_CHARSET = "charset=UTF-8";

    public ApiRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, ApiParams params, Map<String, String> headers) {
        super(method, url, listener, errorListener);
        this.method = method;
        this.params = params;
        this.headers = headers;

        // Multipart mode is fixed here, so calling setIsMultiPart on the params later does not
        // change this request.
        if (this.method != Method.GET && this.method != Method.DELETE) {
            if (params != null && params.isMultiPart()) {
                isMultiPartRequest = true;
                entity = new MultipartEntity();
            }
        }
    }

    // build multi part entity
    private void buildMultiPartEntity() {
        // File parts are read from disk only when the entity is written, not when they are added.
        List<ApiParams.Parameter> rawParams = params.getRawParams();
        for (ApiParams.Parameter param : rawParams)
            if (param.isFile)
                entity.addPart(param.key, new FileBody((File) param.value));
            else
                try {
                    entity.addPart(param.key, new StringBody((String) param.value, Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.e("Encoding error", e);
                }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A supplied map replaces what the base class returns rather than being merged with it.
        return (headers == null) ? super.getHeaders() : headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Form fields are offered only for non-multipart requests that carry a body; the base
        // getBody encodes this map, while multipart requests build their own body.
        if (this.method != Method.GET && this.method != Method.DELETE && this.params != null && !isMultiPartRequest)
            return this.params.getMapTypeParams();
        return super.getParams();
    }

    @Override
    public String getBodyContentType() {
        // The multipart type carries the boundary the entity generated, which matches the body
        // getBody writes from the same entity.
        return isMultiPartRequest ? entity.getContentType().getValue() : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body;

        if (isMultiPartRequest) {
            // Parts are added once, so a retry sends the same entity again.
            if (!isEntityBuilt) {
                buildMultiPartEntity();
                isEntityBuilt = true;
            }

            // serialize entity.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                entity.writeTo(bos);
            } catch (IOException e) {
                // A part that cannot be read fails the request rather than sending a cut body.
                VolleyLog.e("byte output stream error ", e);
                throw new RuntimeException("byte output stream error", e);
            }
            body = bos.toByteArray();
        } else {
            // A raw post body is encoded with String.getBytes(), which uses the platform default
            // charset; otherwise the base class encodes getParams.
            body = (params != null && params.isJustPostBody()) ? params.getPostBody().getBytes() : super.getBody();
        }

        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        try {
            // For example, "application/json" becomes "application/json;charset=UTF-8", and a
            // missing header becomes "charset=UTF-8". The base parser then decodes as UTF-8 rather
            // than Volley's ISO-8859-1 default. The check is case-sensitive, so "utf-8" gets a
            // second charset appended.
            String type = response.headers.get(HTTP.CONTENT_TYPE);
            if (type == null) {
                type = TYPE_UTF8_CHARSET;
                response.headers.put(HTTP.CONTENT_TYPE, type);
            } else if (!type.contains("UTF-8")) {
                type += ";" + TYPE_UTF8_CHARSET;
                response.headers.put(HTTP.CONTENT_TYPE, type);
            }

        } catch (Exception e) {
            // Any exception here is logged, and parsing continues with whatever headers are in
            // place.
            VolleyLog.e("Encoding error", e);
        }
        return super.parseNetworkResponse(response);
    }
}
