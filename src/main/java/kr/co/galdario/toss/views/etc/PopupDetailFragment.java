/*
 * Shows one popup announcement: its title, its start-to-expiry dates, an HTML body in a WebView
 * and, when the popup has a link, a button that follows it. The caller passes the popup as a
 * fragment argument and may set the screen kind and an extra title before pushing the fragment.
 * onAfterViews then sets up the WebView and calls bind. A button tap logs an analytics event,
 * posts a tracking call and hands the link to the activity's parseAppLink, tagging the opened
 * fragment's screen name with the popup title. onDestroyView tears the WebView down.
 */
package kr.co.galdario.toss.views.etc;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ian.and.lib.IanStringUtil;
import ian.and.lib.base.webview.BaseChromeClient;
import ian.and.lib.base.webview.BaseWebViewInterface;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossBaseWebViewClient;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.TossAppLink;
import kr.co.galdario.toss.models.card.PopupCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.contents.MallDetailFragment;
import kr.co.galdario.toss.views.contents.MallListFragment;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 팝업 상세 내역을 보여그는 프래그먼트
 */

@EFragment(R.layout.fragment_popup_detail)
public class PopupDetailFragment extends TossNavigationFragment<MainActivity> {

    /**
     * Chooses both the first part of screenName() and the analytics category that buttonClick
     * logs: PopUpDetail logs AnnouncementCard, and any other value logs AnnouncementAndEvents.
     */
    public enum ScreenName{
        PopUpDetail, PopUpListDetail
    }

    @ViewById(R.id.button)
    Button button;

    @ViewById(R.id.webViewContainer)
    LinearLayout linearLayout;

    @ViewById(R.id.titleTextView)
    TextView titleTextView;

    @ViewById(R.id.dateTextView)
    TextView dateTextView;

    @ViewById(R.id.buttonContainer)
    LinearLayout buttonContainer;

    @ViewById(R.id.webView)
    WebView webView;

    /**
     * Filled from the fragment arguments before onAfterViews runs, and reassigned by bind.
     */
    @FragmentArg
    PopupCardData.Popup item;

    /**
     * Starts empty, so a fragment given no extra title reports just the enum name.
     */
    String addedScreenName = "";

    /**
     * GA 에 표기되는 스크린 이름을 정의
     * @param name
     */
    public void setAddedScreenName(String name) {
        addedScreenName = name;
    }

    ScreenName screenName = ScreenName.PopUpDetail;

    /**
     * 스크린 이름 지정
     * @param name
     */
    public void setScreenName(ScreenName name) {
        screenName = name;
    }

    @Override
    public String screenName() {
        // Adds the separator only when there is an added name; for example PopUpListDetail with
        // "Spring Sale" gives "PopUpListDetail - Spring Sale", while a null or empty name gives
        // just the enum name.
        return String.format("%s%s%s", screenName.toString(), (addedScreenName == null || addedScreenName.length() == 0) ? "" : " - ", addedScreenName == null ? "" : addedScreenName);
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        getHeader().setTitle(getString(R.string.detail));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);     // 자바스크립트로 관리함...
        webSettings.setBuiltInZoomControls(true);   // 줌 컨트롤...
        webSettings.setDisplayZoomControls(false);  // 컨트롤 아이콘 감추기...
        webSettings.setSupportZoom(true);           // 줌 컨트롤 지원...
        webSettings.setLoadWithOverviewMode(true);  // 내용물 크기에 맞춤...
        webSettings.setUseWideViewPort(true);       // 내용물과 맞게 화면 넓힘...
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 스크롤바 바깥쪽으로...
        webView.setScrollbarFadingEnabled(false);       // 스크롤바 영원히 안 사라지게...
        // A 1 percent starting scale, together with overview mode and the wide viewport above,
        // opens the page zoomed out to its content width.
        webView.setInitialScale(1);
        webView.setWebViewClient(new TossBaseWebViewClient(getActivity(), delegate));
        webView.setWebChromeClient(new BaseChromeClient(delegate));

        // Mixed content mode and third-party cookie control are API 21 calls, so older devices
        // skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setCookieSettingForLolipop();
        }

        bind(item);
    }

    @TargetApi(value = 21)
    void setCookieSettingForLolipop() {
        // Compatibility mode lets a secure page still load some insecure sub-resources, and the
        // cookie lines let the body's embedded content set cookies, including ones from other
        // sites.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Fills every view from the popup, so it must run after the views are injected.
     */
    void bind(PopupCardData.Popup item) {

        this.item = item;

        // The button row is only ever made visible here, never hidden, so a popup without a link
        // keeps the visibility the layout gives it.
        if(!IanStringUtil.isEmpty(item.getLink())) {
            buttonContainer.setVisibility(View.VISIBLE);
        }

        titleTextView.setText(item.getTitle());

        String html = item.getText();
        // Wraps the popup text in a page whose viewport fits the device width, allows zoom from
        // 0.01 to 2.0, removes default margins and hides sideways overflow.
        String header = "<html><head><!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=0.1,maximum-scale=2.0,minimum-scale=0.01,user-scalable=yes,target-desitydpi=medium-dpi\">" +
                "<style type=\"text/css\">\t*{margin:0;padding:0;}body{width:100%;overflow-x:hidden;}div{margin: 0 auto;}iframe{}</style></head><body><div>";

        // The page is handed over as it is, not as a data URL, so a '#' or '%' in the body stays
        // text. The popup body is wrapped in a centred div.
        webView.loadDataWithBaseURL(null, header + html + "</div></body></html>", "text/html", "UTF-8", null);
        dateTextView.setText(item.getStartDate() + " ~ " + item.getExpiry());
        button.setText(item.getLinkText());
    }

    /**
     * Receives the callbacks of both WebView clients; every hook is empty and getHeaders returns
     * null, so page loading drives no UI in this fragment.
     */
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
        public void onFailure(int errorcode, String failingUrl, String description) {
        }

        @Override
        public void onComplete(String url) {
        }
    };

    @Click(R.id.button)
    void buttonClick() {

        if(screenName == ScreenName.PopUpDetail) {
            GA.event(GAEventCategory.AnnouncementCard, GAEventAction.LinkClick, item.getTitle());
        } else {
            GA.event(GAEventCategory.AnnouncementAndEvents, GAEventAction.LinkClick, item.getTitle());
        }
        // The tracking call is fire and forget: both result handlers are empty, so a failure is
        // neither shown nor retried, and the link opens without waiting for it.
        getAPI().homeCardTracking(item.getId(), "link_click", new ApiResponse<String>() {
            @Override
            public void onSuccess(String result) {}

            @Override
            public void onError(ApiError error) {}
        });

        // parseAppLink decides what the link opens, and before launching a fragment it calls
        // beforeLaunch with the link's type and that fragment.
        getBaseActivity().parseAppLink(item.getLink(), new MainActivity.LinkCallback() {

            @Override
            public void beforeLaunch(String link, TossAppLink.Type type, TossNavigationFragment frag) {

                // Each cast relies on the fragment matching its link type, e.g. a Mall link
                // carrying a MallDetailFragment; other types get no extra screen name.
                switch (type) {
                    case Products:
                        ((ProductListFragment) frag).setAddedScreenName(item.getTitle());
                        break;
                    case Product:
                        ((ProductDetailFragment) frag).setAddedScreenName(item.getTitle());
                        break;
                    case Malls:
                        ((MallListFragment) frag).setAddedScreenName(item.getTitle());
                        break;
                    case Mall:
                        ((MallDetailFragment) frag).setAddedScreenName(item.getTitle());
                        break;
                    default:
                        break;
                }

            }

        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child views are removed and the WebView is destroyed to release its resources; the field
        // is then cleared, so nothing may use webView once the view is gone.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
