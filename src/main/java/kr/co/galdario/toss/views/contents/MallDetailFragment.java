/*
 * Shows one mall's details, fetched by the mallId fragment argument, and lets the user subscribe
 * to or unsubscribe from it. onAfterViews requests the mall, and bind fills the banner, name,
 * summary and info rows, then creates the subscribe toggle in the header. The toggle updates the
 * icon and the mall's subscribed flag at once, sends the request, and restores both if the request
 * fails. On success it sets HomeFragment.forceRereload so the home list reloads next time it
 * resumes. The product list button opens ProductListFragment filtered to this mall's name.
 */
package kr.co.galdario.toss.views.contents;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ian.and.lib.IanStringUtil;
import ian.and.lib.IanUtil;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.response.SubscribeResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.MainActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mall_detail)
public class MallDetailFragment extends TossNavigationFragment<MainActivity> {
    public enum ScreenName {
        MallDetail,
        MyMallDetail,
        TopMallsMallDetail,
        SearchMallsDetail,
    }

    /**
     * Together with addedScreenName it forms the analytics screen name returned by screenName().
     */
    ScreenName screenName = ScreenName.MallDetail;
    String addedScreenName = "";

    @FragmentArg
    Integer mallId;

    @ViewById(R.id.headerImageView)
    ImageView headerImageView;
    @ViewById(R.id.container)
    LinearLayout container;
    @ViewById(R.id.nameTextView)
    TextView nameTextView;
    @ViewById(R.id.summaryTextView)
    TextView summaryTextView;

    /**
     * Set in bind from TossApp.dbHelper.get; it drives the subscription state and stays null until
     * the mall has loaded.
     */
    Mall item;

    /**
     * Created in myMallBtnInit, so non-null only after bind has run.
     */
    ImageButton mymallCheckBox;

    public void setScreenName(ScreenName screenName) {
        this.screenName = screenName;
    }

    public void setAddedScreenName(String addedScreenName) {
        this.addedScreenName = addedScreenName;
    }

    @Override
    public String screenName() {

        // The separator is added only when a suffix exists: MyMallDetail with suffix "Top" gives
        // "MyMallDetail - Top", and an empty or null suffix gives just "MyMallDetail".
        return String.format("%s%s%s", screenName.toString()
                , addedScreenName == null || addedScreenName.length() == 0 ? "" : " - "
                , addedScreenName == null ? "" : addedScreenName);
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        getHeader().setTitle(getString(R.string.shopInfo));

        // The banner stays hidden until the image loader reports completion, so no empty area
        // shows while it loads.
        headerImageView.setVisibility(View.INVISIBLE);
        startProgress();
        getAPI().getMall(mallId, new ApiResponse<Mall>() {
            @Override
            public void onSuccess(Mall result) {
                stopProgress();
                bind(result);
                // item is the field set by bind, not the raw result.
                log.info(item.toString());
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();
                getAPI().baseErrorHandle(error, getBaseActivity());
            }
        });
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // The check box exists only after bind, which guarantees item is set. Rereading item
        // through dbHelper refreshes the icon when the subscription changed while this screen was
        // not shown.
        if (mymallCheckBox != null) {
            item = TossApp.dbHelper.get(item);
            setMyMallCheckboxCheck(item.getSubscribed());
        }
    }

    private void setMyMallCheckboxCheck(boolean value) {
        mymallCheckBox.setImageResource(value ? R.drawable.gnb_card_add_on : R.drawable.gnb_card_add_off);
    }

    void bind(final Mall item) {
        // Only the subscription button uses this.item; the displayed text below comes from the
        // item parameter.
        this.item = TossApp.dbHelper.get(item);
        myMallBtnInit();
        ImageLoader.getInstance().displayImage(item.getBannerUrl(), headerImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                headerImageView.setVisibility(View.VISIBLE);
            }
        });
        nameTextView.setText(item.getMallName());

        if (!IanStringUtil.isEmpty(item.getSummary())) {
            summaryTextView.setVisibility(View.VISIBLE);
            summaryTextView.setText(item.getSummary());
        } else {
            summaryTextView.setVisibility(View.GONE);
        }

        item.getDeliveryOptions();
        StringBuilder str;

        List<String> keywords = item.getKeywords();
        str = new StringBuilder();
        // Keywords are joined with ", ", so ["a", "b"] gives "a, b". The row is added only when
        // the result is non-empty, so a null or empty list adds no row.
        if (keywords != null) {
            for (String s : keywords) {
                if (str.length() != 0) str.append(", ");
                str.append(s);
            }

            if (str.length() != 0)
                addInfo(getString(R.string.filterMenu_keyword), str.toString(), true);
        }

        List<String> demographics = item.getDemographics();
        str = new StringBuilder();
        if (demographics != null) {
            for (String s : demographics) {
                if (str.length() != 0) str.append(", ");
                str.append(s);
            }

            if (str.length() != 0)
                addInfo(getString(R.string.filterMenu_demographics), str.toString(), true);
        }
        // Counts are shown as the number followed by the itemCount string.
        addInfo(getString(R.string.todayNewItemsCount), item.getTodayTotalCount() + getString(R.string.itemCount), false);
        addInfo(getString(R.string.totalItemCount), item.getItemCount() + getString(R.string.itemCount), false);
    }

    /**
     * Adds a text row to container: the title in bold dark gray, then the value in the mainText
     * color. When newLine is true the value goes on the next line; otherwise three spaces separate
     * the two.
     */
    void addInfo(String title, String str, boolean newLine) {
        TextView textView = new TextView(getActivity());

        String temp = newLine ? "\n" + str : "   " + str;

        Spannable body_span = new SpannableString(title);
        StyleSpan bold_span = new StyleSpan(android.graphics.Typeface.BOLD);
        body_span.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, body_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        body_span.setSpan(bold_span, 0, body_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable desc_span = new SpannableString(temp);
        desc_span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mainText)), 0, desc_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(body_span);
        textView.append(desc_span);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // Only a bottom margin is set, spacing the rows vertically.
        params.setMargins(0, 0, 0, IanUtil.getPixel(5.0F));
        container.addView(textView, params);
    }

    @Override
    public boolean onBackPressed() {

        return super.onBackPressed();
    }

    /**
     * Each call makes a new button and adds it to the header. bind runs once, from onAfterViews,
     * so one button exists.
     */
    void myMallBtnInit() {
        mymallCheckBox = new ImageButton(getActivity());
        setMyMallCheckboxCheck(item.getSubscribed());
        mymallCheckBox.setBackgroundColor(Color.TRANSPARENT);
        mymallCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newSubscribed holds the new requested state, the inverse of the current one.
                boolean newSubscribed = !item.getSubscribed();
                // The icon and the flag change before the request (optimistic update), so the UI
                // reacts at once.
                setMyMallCheckboxCheck(newSubscribed);
                item.setSubscribed(newSubscribed);

                if (newSubscribed) { // subscribe
                    // Copied into a final local so the anonymous callback can restore the opposite
                    // value on failure.
                    final boolean requested = newSubscribed;
                    getAPI().subscribe(item.getId().toString(), new ApiResponse<SubscribeResponse>() {
                        @Override
                        public void onSuccess(SubscribeResponse result) {
                            GA.event(GAEventCategory.MallDetailView, GAEventAction.MallSubscribe, item.getMallName());
                            item.updateTime();
                            TossApp.dbHelper.get(item);
                            HomeFragment.forceRereload = true;
                            // The toast shows the server's subscribed-mall count followed by the
                            // myMallSelected string.
                            String msg = result.getSubscribedMallsCount() + getString(R.string.myMallSelected);

                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(ApiError error) {
                            // !requested is the state before the click, so both the icon and the
                            // flag return to it.
                            setMyMallCheckboxCheck(!requested);
                            item.setSubscribed(!requested);
                            // When the shared handler reports the error as handled, the 409 check
                            // below is skipped. Otherwise status 409 shows the my-mall limit
                            // message.
                            if (getAPI().baseErrorHandle(error, getActivity())) return;

                            if (error.getStatusCode() == 409) {
                                Toast.makeText(getActivity(), R.string.mymall_max, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else { // unsubscribe
                    final boolean requested = newSubscribed;
                    getAPI().unsubscribe(item.getId().toString(), new ApiResponse<SubscribeResponse>() {
                        @Override
                        public void onSuccess(SubscribeResponse result) {
                            GA.event(GAEventCategory.MallDetailView, GAEventAction.MallUnsubscribe, item.getMallName());
                            item.updateTime();
                            TossApp.dbHelper.get(item);
                            HomeFragment.forceRereload = true;

                            Toast.makeText(getActivity(), R.string.unsubscribe, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(ApiError error) {
                            setMyMallCheckboxCheck(!requested);
                            item.setSubscribed(!requested);
                            // Unlike subscribing, an unsubscribe failure goes only to the shared
                            // handler.
                            getAPI().baseErrorHandle(error, getActivity());
                        }
                    });
                }
            }
        });
        getHeader().addButton(false, mymallCheckBox);
    }

    @Click(R.id.productListBtn)
    void productListClick() {
        // Ignores taps made before the mall has loaded.
        if (item == null) return;
        GA.event(GAEventCategory.MallDetailView, GAEventAction.ProductListView, item.getMallName());
        FilterParams params = new FilterParams();
        // The product list is filtered by the mall's name placed in base malls, and that name is
        // also shown as the list's top message.
        params.getBaseMalls().add(item.getMallName());
        ProductListFragment frag = ProductListFragment_.builder()
                .params(params)
                .topMsg(item.getMallName())
                .build();

        frag.setScreenName(ProductListFragment.ScreenName.ProductList);
        getBaseActivity().push(frag);
    }

}
