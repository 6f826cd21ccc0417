/*
 * Settings menu shown inside the main activity: it puts the stored email under the header and
 * routes each menu tap to another screen. Most entries build a fragment and push it onto the
 * hosting activity. The tutorial starts its own activity, the store entries leave the app through
 * a view intent, and logout ends the session and returns to the login activity. Two counters on
 * the page reuse the handlers of their menu rows.
 */
package kr.co.galdario.toss.views.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.AccountActivity;
import kr.co.galdario.toss.views.AccountActivity_;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.TutorialActivity_;
import kr.co.galdario.toss.views.accounts.MyInfoFragment_;
import kr.co.galdario.toss.views.accounts.MyPointCouponFragment_;
import kr.co.galdario.toss.views.etc.FAQFragment_;
import kr.co.galdario.toss.views.etc.PopupListFragment_;
import kr.co.galdario.toss.views.orders.OrderListFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_settings_main)
public class SettingsMainFragment extends TossNavigationFragment<MainActivity> {
    @Override
    public String screenName() {
        return "Options";
    }

    @ViewById(R.id.emailTextView)
    TextView emailTextView;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        getHeader().setTitle(getString(R.string.options));

        // The stored email is read only once, when the views are bound, so a later change is not
        // shown until the screen is rebuilt.
        String email = getPref().email().get();
        emailTextView.setText(email);
    }

    @Click(R.id.myInfoBtn)
    public void onMyInfoBtnClick() {
        // Each menu handler builds a new fragment instance on every tap and hands it to the
        // hosting activity's push.
        TossNavigationFragment fragment = MyInfoFragment_.builder().build();
        getBaseActivity().push(fragment);
    }

    @Click(R.id.orderListBtn)
    public void onOrderListBtnClick() {
        TossNavigationFragment fragment = OrderListFragment_.builder().build();
        getBaseActivity().push(fragment);
    }

    @Click(R.id.accountValueTotalCount)
    public void onOrderListCountClick() {
        // Tapping the order count does the same as the order list row.
        onOrderListBtnClick();
    }

    @Click(R.id.popupBtn)
    public void onPopupBtnClick() {
        TossNavigationFragment fragment = PopupListFragment_.builder().build();
        getBaseActivity().push(fragment);
    }

    @Click(R.id.myPointCouponBtn)
    public void onMyPointCouponClick() {
        TossNavigationFragment fragment = MyPointCouponFragment_.builder().build();
        getBaseActivity().push(fragment);
    }

    @Click(R.id.faqBtn)
    public void onFAQBtnClick() {
        TossNavigationFragment fragment = FAQFragment_.builder().build();
        getBaseActivity().push(fragment);
    }

    @Click(R.id.cardConfigBtn)
    public void onCardConfigBtnClick() {
        TossNavigationFragment fragment = CardConfigFragment_.builder().build();
        getBaseActivity().push(fragment);
    }

    @Click(R.id.storeReview)
    public void goPlayStore() {
        // The review and complaint entries differ only in the event they log; both open the store
        // page for this package.
        GA.event(GAEventCategory.Suggestion, GAEventAction.MallRequest, null);

        if(TossApp.STORE_TYPE == TossApp.StoreType.GooglePlayStore) {
            // 플레이스토어로 가기
            final String appPackageName = TossApp.packageName;
            try {
                // If no app handles the market: scheme, startActivity throws
                // ActivityNotFoundException, and the web address for the same package id opens
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch(ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        } else {
            // 설정된 스토어 링크로 가기
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TossApp.getInstance().pref.storeLink().get())));
        }
    }

    @Click(R.id.complain)
    public void goComplain() {
        GA.event(GAEventCategory.Suggestion, GAEventAction.Improvements, null);

        if(TossApp.STORE_TYPE == TossApp.StoreType.GooglePlayStore) {
            // 플레이스토어로 가기
            final String appPackageName = TossApp.packageName;
            try {
                // 스킴 detail & view
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch(ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        } else {
            // 설정된 스토어 링크로 가기
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TossApp.getInstance().pref.storeLink().get())));
        }
    }

    @Click(R.id.tutorial)
    public void onTutorialBtnClick() {
        GA.event(GAEventCategory.Tutorial, GAEventAction.TutorialOpen, null);

        // The tutorial is a separate activity started on top of this one, not a pushed fragment.
        TutorialActivity_.intent(getActivity()).start();
    }

    @Click(R.id.versionInfo)
    public void onVersionInfoBtnClick() {
        TossNavigationFragment fragment = AppVersionFragment_.builder().build();
        getBaseActivity().push(fragment);
    }

    @Click(R.id.logout)
    public void onLogoutBtnClick() {
        // After the session is closed and the event logged, the login screen opens in Login mode.
        // Finishing this activity removes it from the back stack, so Back does not return to the
        // signed-in menu.
        getAPI().logout();

        GA.event(GAEventCategory.MyInfo, GAEventAction.LogOut, null);

        AccountActivity_.intent(this).type(AccountActivity.AccountViewType.Login).start();
        getActivity().finish();
    }

    @Click(R.id.pointValue)
    public void onPointValueClick() {
        // Tapping the point value opens the same point and coupon screen as its row.
        onMyPointCouponClick();
    }
}
