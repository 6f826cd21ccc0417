/*
 * Makes the per-mall total cell of the order list in code. The first onFinishInflate inflates
 * cell_order_mall_total as the cell's children and fires the cell's notifier. The notifier binds
 * the product, delivery and total price texts and the button container, and routes clicks on
 * moveToHome to onMoveToDetail.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderMallTotalCell_
    extends OrderMallTotalCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderMallTotalCell_(Context context) {
        super(context);
        init_();
    }

    /**
     * Wraps construction and the onFinishInflate call, so callers get a cell whose fields are
     * bound and whose listener is set.
     */
    public static OrderMallTotalCell build(Context context) {
        OrderMallTotalCell_ instance = new OrderMallTotalCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_order_mall_total, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        productPriceTextView = ((TextView) hasViews.findViewById(R.id.productPriceTextView));
        deliveryTextView = ((TextView) hasViews.findViewById(R.id.deliveryTextView));
        totalPriceTextView = ((TextView) hasViews.findViewById(R.id.totalPriceTextView));
        // Cast to ViewGroup, so any layout type under buttonContainer works, but a view that is
        // not a group makes the cast throw.
        buttonContainer = ((ViewGroup) hasViews.findViewById(R.id.buttonContainer));
        {
            // Only the click handler needs this view; a layout without moveToHome simply gets no
            // handler, with no error.
            View view = hasViews.findViewById(R.id.moveToHome);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        OrderMallTotalCell_.this.onMoveToDetail();
                    }
                });
            }
        }
    }

}
