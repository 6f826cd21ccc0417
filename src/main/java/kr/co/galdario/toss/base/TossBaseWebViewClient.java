/*
 * Routes WebView navigation by URL scheme. http and https URLs are left for the WebView to load.
 * intent: URLs are rebuilt into a scheme URI and opened in another app, with a store fallback. Any
 * other scheme is handed to the system as a VIEW intent. Returning true from
 * shouldOverrideUrlLoading stops the WebView from loading the URL itself.
 */
package kr.co.galdario.toss.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import ian.and.lib.base.webview.BaseWebViewClient;
import ian.and.lib.base.webview.BaseWebViewInterface;

import kr.co.galdario.toss.utils.log;

/**
 * http 형식을 제외한 나머지 URL(intent: 등)은 외부 앱으로 넘겨서 처리한다.
 */
public class TossBaseWebViewClient extends BaseWebViewClient {
    Activity activity;

    public TossBaseWebViewClient(Activity activity, BaseWebViewInterface delegate) {
        super(delegate);
        this.activity = activity;
    }

    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end";
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

    public static final String SCHEME = ";scheme=";
    public static final String PACKAGE = ";package=";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean bHandleUrl;

        if (url.startsWith(INTENT_PROTOCOL_START)) {
            final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
            // Without the #Intent; marker the URL is returned as not handled, and the WebView
            // tries to load it.
            if (customUrlEndIndex < 0) {
                bHandleUrl = false;
            } else {
                final int schemeStartIndex = url.lastIndexOf(SCHEME) + SCHEME.length();
                final int schemeEndIndex = url.indexOf(";", schemeStartIndex);
                String scheme = url.substring(schemeStartIndex, schemeEndIndex);
                String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    customUrl = scheme + ":" + customUrl;
                    intent.setData(Uri.parse(customUrl));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Go get a builder package with market uri
                    final int packageStartIndex = url.lastIndexOf(PACKAGE) + PACKAGE.length();
                    int packageEndIndex = url.indexOf(";", packageStartIndex);
                    packageEndIndex = packageEndIndex < 0 ? url.length() : packageEndIndex;
                    String packageName = url.substring(packageStartIndex, packageEndIndex);
                    intent.setData(Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        // Without a store app either, the link fails like the other schemes below.
                        Toast.makeText(this.activity, "페이지를 불러오는데 실패하였습니다", Toast.LENGTH_SHORT).show();
                    }
                }
                // Reported as handled even when both launches failed, so the WebView never
                // navigates to an intent: URL.
                bHandleUrl = true;
            }
        }
        else if (url.startsWith("http")) {
            // Matches both http and https, and false lets the WebView load the page normally.
            bHandleUrl = false;
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this.activity, "페이지를 불러오는데 실패하였습니다", Toast.LENGTH_SHORT).show();
                log.error(e);
            }
            bHandleUrl = true;
        }
        return bHandleUrl;
    }
}
