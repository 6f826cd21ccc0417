/*
 * Concrete CouponCell that inflates cell_coupon into itself, looks up each view field by id and
 * wires the close button to onClick. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate then inflates the layout once and fires that notifier,
 * which calls onViewChanged to fill the fields. A cell created in Java should come from build,
 * which runs onFinishInflate itself, so the fields are set before bind.
 */
package kr.co.galdario.toss.views.accounts.partial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CouponCell_
    extends CouponCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate runs both from build and from the
     * framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CouponCell_(Context context) {
        super(context);
        init_();
    }

    public CouponCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view made with new is not inflated by the framework, so onFinishInflate is called here to
     * inflate the layout and bind the fields before the cell is returned.
     */
    public static CouponCell build(Context context) {
        CouponCell_ instance = new CouponCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_coupon, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the current one so the listener registers there,
        // then puts back the previous notifier so other views being set up are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CouponCell build(Context context, AttributeSet attrs) {
        CouponCell_ instance = new CouponCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        couponDiscount = ((TextView) hasViews.findViewById(R.id.couponDiscount));
        couponName = ((TextView) hasViews.findViewById(R.id.couponName));
        couponCLoseBtn = ((ImageButton) hasViews.findViewById(R.id.couponCloseBtn));
        couponCondition = ((TextView) hasViews.findViewById(R.id.couponCondition));
        couponDueDate = ((TextView) hasViews.findViewById(R.id.couponDueDate));
        // Only wires the click listener when the inflated layout actually contains the close
        // button.
        if (couponCLoseBtn!= null) {
            couponCLoseBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CouponCell_.this.onClick();
                }

            }
            );
        }
    }

}
