/*
 * Displays a URL in a WebView inside a titled activity with a back button in its header.
 * onAfterViews runs once the header and webView fields are bound: it sets the title, configures
 * the WebView and starts loading url. The single delegate is handed to both the WebViewClient and
 * the ChromeClient. Of its callbacks, only a load failure acts, by showing a short toast. Back
 * presses walk the page history before closing, and onDestroy tears the WebView down.
 */
package kr.co.galdario.toss.views.etc;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import ian.and.lib.base.webview.BaseChromeClient;
import ian.and.lib.base.webview.BaseWebViewInterface;

import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossBaseWebViewClient;
import kr.co.galdario.toss.base.structure.TossBaseFragmentActivity;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page (e.g. delivery tracking) under a header with the given title.
 */
@EActivity(R.layout.activity_web_browser)
public class WebBrowserActivity extends TossBaseFragmentActivity {
    @ViewById(R.id.header)
    TossBaseHeaderView header;

    @ViewById(R.id.webView)
    WebView webView;

    @Extra
    String title;

    @Extra
    String url;

    BaseWebViewInterface delegate = new BaseWebViewInterface() {
        @Override
        public Map<String, String> getHeaders(String url) {
            return null;
        }

        @Override
        public void onStart(String url) {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess(String url) {
        }

        @Override
        public void onFailure(int errorCode, String failingUrl, String description) {
            Toast.makeText(WebBrowserActivity.this, R.string.webView_loadFail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(String url) {
        }
    };

    @Override
    public String screenName() {
        return "WebBrowser";
    }

    @Override
    protected void onAfterViews() {
        header.setTitle(title);
        header.addButton(true, R.drawable.comm_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setBuiltInZoomControls(true);
        set.setDisplayZoomControls(false);
        set.setSupportZoom(true);
        // Overview mode with a wide viewport lays the page out at its own width and zooms out to
        // fit the screen. Zoom stays available by gesture while the on-screen zoom buttons are
        // hidden.
        set.setLoadWithOverviewMode(true);
        set.setUseWideViewPort(true);
        webView.setWebViewClient(new TossBaseWebViewClient(this, delegate));
        webView.setWebChromeClient(new BaseChromeClient(delegate));
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history; the activity closes only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Child views are removed and the WebView destroyed before super.onDestroy, releasing its
        // resources while the activity is still being torn down.
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }
}
