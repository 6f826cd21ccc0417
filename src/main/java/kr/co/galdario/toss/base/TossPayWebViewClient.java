package kr.co.galdario.toss.base;

import android.app.Activity;
import android.webkit.WebView;

import ian.and.lib.base.webview.BaseWebViewInterface;

/**
 *
 * Toss 결제 등의 기능을 위해서 tosspaylink://로 시작하는 URL이 웹에서 리턴될 수 있다.
 * 해당 링크는 웹을 로딩한것이 아닌 Client App으로 해당 URL을 전달하는 것이므로
 * 이를 처리한다.
 * shouldOverrideUrlLoading(WebView view, String url)을 상속받으므로 URL을 처리할때 주의한다.
 *
 */
public class TossPayWebViewClient extends TossBaseWebViewClient {

    public interface TossPayWebViewClientCallback {
        public void tossPayLink(String url, String path);
    }

    TossPayWebViewClientCallback callback;

    public TossPayWebViewClient(Activity activity, BaseWebViewInterface delegate, TossPayWebViewClientCallback callback) {
        super(activity, delegate);
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String SCHEME = "tosspaylink://";

        if (url.startsWith(SCHEME)) {
            callback.tossPayLink(url, url.replace(SCHEME, ""));
            return true;
        }
        else {

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
