/*
 * Shows a URL in a WebView inside a navigation fragment and puts the title on the header the
 * parent provides. onAfterViews runs once the views are bound: it does the parent's setup first,
 * then configures the WebView, attaches one delegate to both the WebViewClient and the
 * ChromeClient, and starts loading url. Only a load failure produces feedback, as a toast.
 * onDestroyView destroys the WebView.
 */
package kr.co.galdario.toss.views.etc;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import ian.and.lib.base.webview.BaseChromeClient;
import ian.and.lib.base.webview.BaseWebViewInterface;

import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossBaseWebViewClient;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page (terms, privacy policy) under a header with the given title. Pushed in both
 * AccountActivity and MainActivity.
 */
@EFragment(R.layout.fragment_web_browser)
public class WebBrowserFragment extends TossNavigationFragment {

    @FragmentArg
    String title;

    @FragmentArg
    String url;

    @ViewById(R.id.webView)
    WebView webView;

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
            // The failure callback can arrive after the fragment has left its activity. Without
            // this check the toast would get a null context.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.webView_loadFail, Toast.LENGTH_SHORT).show();
            }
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
        super.onAfterViews();
        getHeader().setTitle(title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new TossBaseWebViewClient(getActivity(), delegate));
        webView.setWebChromeClient(new BaseChromeClient(delegate));
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed at each view teardown and the field cleared, so the next
        // binding takes a fresh WebView from the new layout. webView must not be used between this
        // point and that binding.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
