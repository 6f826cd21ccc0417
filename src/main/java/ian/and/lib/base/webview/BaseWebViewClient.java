/*
 * Each callback runs WebViewClient's own handling first and then the delegate, which must not be
 * null.
 */
package ian.and.lib.base.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes page start, finish and error on to the delegate.
 */
public class BaseWebViewClient extends WebViewClient {
    protected BaseWebViewInterface delegate;

    public BaseWebViewClient(BaseWebViewInterface delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        delegate.onStart(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        delegate.onComplete(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The delegate takes the failing URL before the description, unlike the callback's
        // argument order. This is the onReceivedError form with an int error code.
        delegate.onFailure(errorCode, failingUrl, description);
    }
}
