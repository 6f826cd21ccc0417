/*
 * Shows the user's point balance, expiring points and expiry month, a list of point-balance cells
 * and coupon cells, all filled from one getPointAndCoupon request made once the views are bound.
 * Both the success and error callbacks fill the point text views, collect the point-balance cells
 * already in the layout into pointBalanceList, and then call setPointBalanceListViews(false),
 * which shows at most three cells. A later tap on the see-more view calls the same method with
 * true to reveal every collected cell. Coupon cells are built at runtime and appended to
 * couponContainer, while a styled notice text is set independently of the request.
 */
package kr.co.galdario.toss.views.accounts;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.response.PointAndCouponResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Coupon;
import kr.co.galdario.toss.models.Point;
import kr.co.galdario.toss.views.accounts.partial.CouponCell;
import kr.co.galdario.toss.views.accounts.partial.CouponCell_;
import kr.co.galdario.toss.views.accounts.partial.PointBalanceCell;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_point_coupon)
public class MyPointCouponFragment extends TossNavigationFragment {
    @ViewById(R.id.totalPointTextView) TextView totalPointTextView;
    @ViewById(R.id.expiringPointTextView) TextView expiringPointTextView;
    @ViewById(R.id.expireDateTextView) TextView expireDateTextView;
    @ViewById(R.id.emptyContainer) LinearLayout emptyContainer;
    @ViewById(R.id.normalContainer) ScrollView normalContainer;

    /**
     * Filled by the API callbacks in display order; setPointBalanceListViews decides visibility
     * solely from this list's size and order.
     */
    List<PointBalanceCell> pointBalanceList = new ArrayList<>();

    @ViewById(R.id.couponPreparingTextView) TextView couponPreparingTextView;
    @ViewById(R.id.couponContainer) LinearLayout couponContainer;

    @ViewById(R.id.pointBalanceMoreContainer) LinearLayout pointBalanceMoreContainer;
    @ViewById(R.id.pointBalanceEmptyContainer) LinearLayout pointBalanceEmptyContainer;

    List<CouponCell> couponlist = new ArrayList<>();

    /**
     * Number of balances the server returned, before the cap of POINT_BALANCE_LIST_MAX is applied.
     */
    private int pointBalanceCount = 0;
    final int POINT_BALANCE_LIST_MAX = 10;
    final int POINT_BALANCE_DEFAULT = 3;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean DoNotTracking() {
        return true;
    }

    @Override
    public String screenName() {
        return "MyPointCoupon";
    }

    /**
     * Runs once after view injection; the request is asynchronous, so the coupon notice is usually
     * set before any API data arrives.
     */
    private void init() {
        getHeader().setTitle(getString(R.string.my_point_coupon));

        initApi();

        // 서비스 준비중일때
        setCouponText();
    }

    private void initApi() {
        getAPI().getPointAndCoupon(new ApiResponse<PointAndCouponResponse>() {
            @Override
            public void onSuccess(PointAndCouponResponse result) {
                totalPointTextView.setText(setPointValue(result.getPoint().getTotal()));
                expiringPointTextView.setText(setPointValue(result.getPoint().getExpiringPoints()));
                expireDateTextView.setText(setDateValue(result.getPoint().getExpireDate()));

                pointBalanceCount = result.getPoint().getPointBalanceList().size();

                // Caps the loop at the ten cells in the layout, e.g. 14 balances from the server
                // still bind only cells 0 to 9.
                int count = pointBalanceCount < POINT_BALANCE_LIST_MAX ? pointBalanceCount : POINT_BALANCE_LIST_MAX ;
                for(int i = 0;i < count;i++) {
                    // A failure for one index, such as a missing view making bind throw, is logged
                    // and that balance is skipped, so the list can end up shorter than count.
                    try {
                        // Cell ids are looked up by name, "pointBalance0" plus the index, giving
                        // pointBalance00 to pointBalance09; the cap keeps the index single-digit
                        // so the names stay in that range.
                        int resc = getResources().getIdentifier(TossApp.packageName + ":id/pointBalance0" + i, null, null);
                        PointBalanceCell v = (PointBalanceCell) getActivity().findViewById(resc);
                        v.bind(result.getPoint().getPointBalanceList().get(i));

                        pointBalanceList.add(v);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                setPointBalanceListViews(false);

                // Each coupon gets a freshly built cell appended to the container; nothing is
                // cleared first, so a second call would append duplicates.
                for(Coupon.CouponItem item : result.getCoupon().getCoupons()) {
                    CouponCell v = CouponCell_.build(getActivity());
                    v.bind(item);

                    couponContainer.addView(v);
                    couponlist.add(v);
                }
            }

            @Override
            public void onError(ApiError error) {
                // On any error the screen is filled with fixed values, ten point-balance cells
                // with increasing amounts and two coupon cells, one marked usable and one not.
                totalPointTextView.setText(setPointValue(12345678));
                expiringPointTextView.setText(setPointValue(1100));
                expireDateTextView.setText(setDateValue("2015-11-02"));

                // Unlike the success path there is no try/catch here, so a missing cell view
                // throws out of the callback.
                for (int i = 0; i < POINT_BALANCE_LIST_MAX; i++) {
                    int resc = getResources().getIdentifier(TossApp.packageName + ":id/pointBalance0" + i, null, null);
                    PointBalanceCell v = (PointBalanceCell) getActivity().findViewById(resc);
                    Point.PointBalance temp = new Point.PointBalance("2015-01-26", 1100 + i * 100);
                    v.bind(temp);

                    pointBalanceList.add(v);
                }

                setPointBalanceListViews(false);


                Coupon.CouponItem tempCouponItem = new Coupon.CouponItem();
                tempCouponItem.setName("크리스마스 이벤트 쿠폰");
                tempCouponItem.setCondition("10,000원 이상 구매시 사용 가능");
                tempCouponItem.setDueDate("사용기간 2015.10.01~2015.12.31");
                tempCouponItem.setId(123);
                tempCouponItem.setUsable(true);

                CouponCell v = CouponCell_.build(getActivity());
                v.bind(tempCouponItem);

                couponContainer.addView(v);
                couponlist.add(v);


                Coupon.CouponItem temp2 = new Coupon.CouponItem();
                temp2.setName("빼빼로데이 이벤트 쿠폰");
                temp2.setCondition("15,000원 이상 구매시 사용 가능");
                temp2.setDueDate("사용기간 2015.11.01~2015.11.02");
                temp2.setId(345);
                temp2.setUsable(false);

                CouponCell v2 = CouponCell_.build(getActivity());
                v2.bind(temp2);

                couponContainer.addView(v2);
                couponlist.add(v2);
            }
        });
    }

    @Click(R.id.seeMorePointBalanceTextView)
    void onClick() {
        setPointBalanceListViews(true);
    }

    private void setCouponText() {
        final String withoutStyle = "쿠폰 서비스를 준비중입니다. 더 많은 혜택을 기대해주세요!";

        Spannable section = new SpannableString(withoutStyle);

        // Span bounds come from prefix lengths so the colored and bold range covers exactly the
        // text between the two prefixes; they stay correct only while both prefixes match the
        // start of withoutStyle.
        int startIdx = "쿠폰 서비스를 ".length();
        int endIdx = "쿠폰 서비스를 준비중".length();

        section.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        section.setSpan(new StyleSpan(Typeface.BOLD), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        couponPreparingTextView.setText(section);
    }

    /**
     * Groups digits by thousands with a literal " P" suffix, e.g. 12345678 becomes "12,345,678 P";
     * a null value yields an empty string.
     */
    private String setPointValue(Integer value) {
        String s = "";
        if (value == null) {
            s = "";
        } else {
            DecimalFormat formatter = new DecimalFormat("###,### P");
            s = formatter.format(value);
        }

        return s;
    }

    /**
     * Reformats a year-month-day string into a year and month only display, parsing and printing
     * in UTC so the day cannot shift across a time-zone boundary.
     */
    private String setDateValue(String value) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy년 MM월");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String result = "";

        // Null, empty or unparsable input falls back to the current month, formatted in the
        // device's default time zone because outputFormat's zone is set only after a successful
        // parse.
        if (value == null || value.isEmpty() || value.length() < 1) {
            result = outputFormat.format(System.currentTimeMillis());
        } else {
            try {
                Date date = inputFormat.parse(value);
                outputFormat.setTimeZone(inputFormat.getTimeZone());

                result = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();

                result = outputFormat.format(System.currentTimeMillis());
            }
        }

        return result;
    }

    /**
     * With needAll false, only the first POINT_BALANCE_DEFAULT cells are made visible and the
     * more-link appears when there are extra cells; e.g. 5 cells shows cells 0 to 2 plus the link,
     * and a later call with true shows cells 3 and 4 and hides the link. Cells past the first
     * three keep whatever visibility they already had until then.
     */
    private void setPointBalanceListViews(boolean needAll) {
        if(pointBalanceList.size() == 0) {
            pointBalanceEmptyContainer.setVisibility(View.VISIBLE);
        }
        else {
            if (needAll) {
                for (PointBalanceCell cell : pointBalanceList) {
                    cell.setVisibility(View.VISIBLE);
                }

                pointBalanceMoreContainer.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < pointBalanceList.size(); i++) {
                    if (i < POINT_BALANCE_DEFAULT) {
                        pointBalanceList.get(i).setVisibility(View.VISIBLE);
                    }
                }

                if (pointBalanceList.size() > POINT_BALANCE_DEFAULT) {
                    pointBalanceMoreContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
