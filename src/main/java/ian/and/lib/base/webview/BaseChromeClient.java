/*
 * The delegate is called on every progress change without a null check, so it must be set. The
 * value is WebChromeClient's 0 to 100 progress.
 */
package ian.and.lib.base.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the load progress on to the delegate.
 */
public class BaseChromeClient extends WebChromeClient {
    protected BaseWebViewInterface delegate;

    public BaseChromeClient(BaseWebViewInterface delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        delegate.onProgress(newProgress);
    }
}
