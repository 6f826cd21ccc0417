/*
 * Shows product detail pages in a WebView, with a horizontal strip of the passed products for
 * switching between them. The WebView is built in code and added to its container on setup, then
 * configured. It is wired to a client and a chrome client that report to delegate, and delegate
 * drives the progress bar and failure toasts. load prefers the mobile link, logs an analytics
 * event, and loads the page with the shared headers. onDestroy blanks and destroys the WebView.
 */
package kr.co.galdario.toss.views;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import ian.and.lib.CustomUI.HorizontalListView;
import ian.and.lib.IanStringUtil;
import ian.and.lib.base.BaseItemAdapter;
import ian.and.lib.base.webview.BaseChromeClient;
import ian.and.lib.base.webview.BaseWebViewInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossBaseWebViewClient;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.cells.MyTossDetailCell;
import kr.co.galdario.toss.views.cells.MyTossDetailCell_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_product_web_detail)
public class ProductWebDetailActivity extends TossNavigationActivity {
    @ViewById(R.id.header)
    TossBaseHeaderView header;

    @ViewById
    FrameLayout webViewContainer;
    @ViewById
    HorizontalListView listView;

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Created in onAfterViews instead of coming from the layout, and destroyed in onDestroy.
     */
    WebView webView;

    /**
     * Products for the strip; setup loads items.get(initialPos) straight away, so the list needs
     * an entry at that index.
     */
    @Extra
    List<Product> items;
    /**
     * The product most recently passed to load, read by onBackPressed.
     */
    Product lastItem = null;

    /**
     * Index in items of the first product loaded; it starts as 0.
     */
    @Extra("initialPos")
    Integer initialPos = 0;

    static final String REFERER = "http://toss.example/android/toss";
    /**
     * One static map, sent with every loadUrl call and also returned to the web clients through
     * getHeaders.
     */
    static final Map<String, String> headers = new HashMap<>();
    static {
        headers.put("Referer", REFERER);
    }

    /**
     * Web client callbacks: a page start resets the bar to 0, progress updates it, completion sets
     * it to 100, and a failure shows a toast; the content in onSuccess is ignored.
     */
    BaseWebViewInterface delegate = new BaseWebViewInterface() {
        @Override
        public void onProgress(int rate) {
            setProgressValue(rate);
        }

        @Override
        public void onStart(String url) {
            log.info("url:" + url);
            setProgressValue(0);
        }

        @Override
        public void onFailure(int errCode, String url, String msg) {
            Toast.makeText(ProductWebDetailActivity.this, getString(R.string.webView_loadFail), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String content) {

        }

        @Override
        public void onComplete(String url) {
            setProgressValue(100);
        }

        @Override
        public Map<String, String> getHeaders(String uri) {
            return headers;
        }
    };

    @Override
    public boolean DoNotTracking() {
        return false;
    }

    @Override
    public String screenName() {
        return "MyTOSSOrder";
    }

    @Override
    protected void onAfterViews() {
        header.addButton(true, R.drawable.comm_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 웹뷰 생성 및 설정
        webView = new WebView(this);

        webViewContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ItemAdapter adapter = new ItemAdapter(items);
        listView.setAdapter(adapter);
        // Tapping a cell loads the product at the same index in items.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Product tossItem = items.get(i);
                load(tossItem);
            }
        });

        // JavaScript is on, pinch zoom works with the on-screen zoom controls hidden, and the wide
        // viewport with overview mode lets pages open scaled to the screen width.
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setBuiltInZoomControls(true);
        set.setDisplayZoomControls(false);

        set.setSupportZoom(true);
        set.setLoadWithOverviewMode(true);
        set.setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setInitialScale(1);

        webView.setWebViewClient(new TossBaseWebViewClient(this, delegate));
        webView.setWebChromeClient(new BaseChromeClient(delegate));

        // The mixed-content mode and the third-party cookie call exist only from Lollipop on, so
        // they are applied only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setCookieSettingForLolipop();
        }

        load(items.get(initialPos));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void setCookieSettingForLolipop() {
        // TODO 이 설정이 외부 사이트 작동에 어떤 영향이 미칠지 확인 필요
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    void load(Product item) {
        // Sets the header title to the product's mall name before the page loads.
        lastItem = item;
        header.setTitle(item.getMallName());
        String url = item.getProductDetailLinkMobile();
        // Falls back to the regular detail link when the mobile link is empty.
        if(IanStringUtil.isEmpty(url)) {
            url = item.getProductDetailLink();
        }

        // The event label joins the product id and URL with "^", so id 7 and URL u give "7^u".
        GA.event(GAEventCategory.MyTOSSOrderView, GAEventAction.ExternalLink, item.getId() + "^" + url);
        webView.loadUrl(url, headers);
    }

    @UiThread
    void setProgressValue(int value) {
        progressBar.setProgress(value);
    }

    @Override
    public void onDestroy() {
        // Blanks the page and removes the WebView from its container before destroy;
        // super.onDestroy runs last.
        loadBlank();
        webViewContainer.removeAllViews();
        webView.removeAllViews();
        webView.destroy();

        super.onDestroy();
    }

    void loadBlank() {
        // Replaces the current page with a fixed blank HTML document; used before finishing or
        // destroying.
        webView.loadDataWithBaseURL(null, "<html><body>blank</body></html>", "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        // Goes back in WebView history when it can and the current URL differs from lastItem's
        // string form; otherwise it blanks the page and closes the screen.
        if (!webView.getUrl().equalsIgnoreCase(lastItem.toString()) && webView.canGoBack()) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else {
            loadBlank();
            finish();
        }
    }

    /**
     * Cells are built with MyTossDetailCell_.build and bound to each product's image only.
     */
    class ItemAdapter extends BaseItemAdapter<MyTossDetailCell, Product> {
        public ItemAdapter(List<Product> items) {
            super(items);
        }

        @Override
        public MyTossDetailCell inflateView() {
            return MyTossDetailCell_.build(ProductWebDetailActivity.this);
        }

        @Override
        public void bind(MyTossDetailCell cell, int position, Product item) {
            cell.bind(item.getImage());
        }
    }
}
