/*
 * Hosts a product grid and a button that scrolls it back to the top. The owner calls init with the
 * API manager, activity and starting filters. It then builds request queries with
 * baseQueryBuilder, which also replaces the stored filters that getParams returns. The top button
 * fades in and out through setGoTopButtonVisible, and isShowTopButton records the last state asked
 * for.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.CurrentStatus;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.views.MainActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 타이틀바와 상품리스트를 보여주는 뷰
 */
@EViewGroup(R.layout.view_product_list_with_search_bar)
public class ProductListWithSearchBarView extends LinearLayout {

    @ViewById(R.id.gridView)
    RecyclerView gridView;

    @ViewById(R.id.goTopButton)
    ImageButton goTopButton;

    MainActivity activity;
    QueryBuilder lastQuery;
    ApiManager api;

    CurrentStatus status = new CurrentStatus();

    FilterParams params;

    public FilterParams getParams() {
        return params;
    }

    List<Category> styles;
    List<Category> tagCounts;

    public ProductListWithSearchBarView(Context context) {
        super(context);
    }

    public ProductListWithSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductListWithSearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds the last visibility passed to setGoTopButtonVisible, starting as shown.
     */
    AtomicBoolean isShowTopButton = new AtomicBoolean(true);

    public void init(ApiManager api, MainActivity activity, FilterParams startParams) {
        this.api = api;
        this.activity = activity;

        this.params = startParams;
    }

    /** 요청 쿼리를 지정 */
    public QueryBuilder baseQueryBuilder(FilterParams prm) {
        // The passed filters replace the stored ones even when null, so getParams reflects the
        // last query built.
        params = prm;
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setPagination(50, 1);
        if (params != null) {
            queryBuilder.setFilters(params);

            // Maps the sort type to a field and direction, e.g. LowPrice sorts product_price
            // ascending; any other type adds no sort. With null filters, neither filters nor sort
            // are set.
            switch (params.getSortType()) {
                case Hot:
                    queryBuilder.addSort("current_score", "desc");
                    break;
                case UpdateTime:
                    queryBuilder.addSort("updated_at", "desc");
                    break;
                case LowPrice:
                    queryBuilder.addSort("product_price", "asc");
                    break;
                case HighPrice:
                    queryBuilder.addSort("product_price", "desc");
                    break;
                default:
                    break;
            }

        }

        // Added to every query, with or without filters.
        queryBuilder.setRawParam("count", "true");

        return queryBuilder;
    }

    @Click(R.id.lineupConfirmButton)
    public void onLineupConfirmButtonClick() {
    }

    @Click(R.id.goTopButton)
    public void goTopButtonClick() {
        // Posted to the grid so the scroll runs on its next turn of the UI queue; the button then
        // fades out, since the list is back at the top.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.scrollToPosition(0);
                setGoTopButtonVisible(false, true);
            }
        });
    }

    /** 탑 버튼 노출은 애니메시션 클래스를 통해서 구현 */
    public void setGoTopButtonVisible(final boolean visible, boolean animate) {

        isShowTopButton.set(visible);

        // Fades from 0 to 1 when showing and from 1 to 0 when hiding; the fill flags keep the end
        // alpha after the run, and animate false gives a zero-length run.
        AlphaAnimation anim = new AlphaAnimation(visible ? 0.0f : 1.0f, !visible ? 0.0f : 1.0f);
        anim.setFillAfter(true);
        anim.setFillBefore(true);
        anim.setFillEnabled(true);
        anim.setDuration(animate ? 300 : 0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button is made visible first so a fade-out can be seen even if it was gone;
                // only at the end does hiding set GONE.
                goTopButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                goTopButton.setVisibility(visible ? VISIBLE : GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        goTopButton.startAnimation(anim);
    }


}
