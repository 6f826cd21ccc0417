/*
 * Declares callbacks a web view loader can report to, plus a hook that returns request headers for
 * a URI.
 */
package ian.and.lib.base.webview;

import java.util.Map;

public interface BaseWebViewInterface {
    void onStart(String url);

    void onSuccess(String content);

    void onProgress(int rate);

    void onComplete(String url);

    void onFailure(int errCode, String url, String msg);

    Map<String, String> getHeaders(String uri);
}
