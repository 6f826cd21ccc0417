/*
 * Concrete cart footer view that inflates cell_cart_tosspay_footer into itself and fills the
 * parent's view fields once inflation ends. Each constructor registers the instance with its own
 * notifier. build creates an instance in code and calls onFinishInflate itself. That call inflates
 * the layout and notifies, which runs onViewChanged to look up the text views and attach the pay
 * button listener. A view inflated from XML reaches the same path when the framework calls
 * onFinishInflate.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartTossPayFooterCell_ extends CartTossPayFooterCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated into this view only once, even if
     * the method runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartTossPayFooterCell_(Context context) {
        super(context);
        init_();
    }

    public CartTossPayFooterCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CartTossPayFooterCell_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CartTossPayFooterCell build(Context context) {
        CartTossPayFooterCell_ instance = new CartTossPayFooterCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_cart_tosspay_footer, this);
            // Runs after inflate so that the lookups in onViewChanged find the children; before
            // inflation they would return null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register this view as its
        // listener, then restores the previous one, so the registration stays with this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CartTossPayFooterCell build(Context context, AttributeSet attrs) {
        CartTossPayFooterCell_ instance = new CartTossPayFooterCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CartTossPayFooterCell build(Context context, AttributeSet attrs, int defStyle) {
        CartTossPayFooterCell_ instance = new CartTossPayFooterCell_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        totalDeliveryFeeTextView = ((TextView) hasViews.findViewById(R.id.totalDeliveryFeeTextView));
        mallCountTextView = ((TextView) hasViews.findViewById(R.id.mallCountTextView));
        totalPriceTextView = ((TextView) hasViews.findViewById(R.id.totalPriceTextView));
        View view_payBtn = hasViews.findViewById(R.id.payBtn);
        // The listener is attached only if the layout contains payBtn, and a click forwards to
        // payBtnClick in the parent class.
        if (view_payBtn!= null) {
            view_payBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartTossPayFooterCell_.this.payBtnClick();
                }
            });
        }
    }

}
