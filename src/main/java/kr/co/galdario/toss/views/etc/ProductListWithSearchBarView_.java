/*
 * Subclass that inflates the layout itself and wires its views and clicks to the parent class.
 * Each constructor registers this view as a listener on its own notifier. Inflation in
 * onFinishInflate then fires that notifier, which calls onViewChanged to look up the grid and
 * button and attach the click handlers. The build factories construct an instance and call
 * onFinishInflate directly, for views created in code rather than from XML.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductListWithSearchBarView_ extends ProductListWithSearchBarView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProductListWithSearchBarView_(Context context) {
        super(context);
        init_();
    }

    public ProductListWithSearchBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProductListWithSearchBarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ProductListWithSearchBarView build(Context context) {
        ProductListWithSearchBarView_ instance = new ProductListWithSearchBarView_(context);
        // Called by hand because no XML inflation will call it for a view built in code.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_product_list_with_search_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just long enough to register the listener with it, then
        // restores the previous one so registrations for other views are undisturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ProductListWithSearchBarView build(Context context, AttributeSet attrs) {
        ProductListWithSearchBarView_ instance = new ProductListWithSearchBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProductListWithSearchBarView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ProductListWithSearchBarView_ instance = new ProductListWithSearchBarView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        gridView = ((RecyclerView) hasViews.findViewById(R.id.gridView));
        goTopButton = ((ImageButton) hasViews.findViewById(R.id.goTopButton));
        {
            View view = hasViews.findViewById(R.id.goTopButton);
            // Each listener is attached only if the layout holds that view, so a missing id leaves
            // its handler unwired instead of failing.
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ProductListWithSearchBarView_.this.goTopButtonClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.lineupConfirmButton);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ProductListWithSearchBarView_.this.onLineupConfirmButtonClick();
                    }
                });
            }
        }
    }

}
