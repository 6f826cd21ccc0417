/*
 * Callback contract for loading a web page: headers per URL, start, progress, received content,
 * completion and failure.
 */
package kr.co.galdario.toss.utils;

import java.util.Map;

public interface TossWebViewInterface {
    Map<String, String> getHeaders(String url);
    void onStart(String url);
    void onProgress(int progressPercent);
    void onSuccess(String content);
    void onComplete(String url);
    void onFailure(int errorCode, String errorMessage, String url);
}
