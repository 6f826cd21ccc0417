/*
 * Subclass used in place of OrderOptionCell to attach its layout and views. Each constructor
 * registers the instance with its own view-change notifier. onFinishInflate then inflates
 * cell_order_option once and notifies, which runs onViewChanged to look up the three text views
 * and attach the delivery and confirm click handlers. The build factories call onFinishInflate
 * themselves, so cells created in code have their views before bind.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderOptionCell_
        extends OrderOptionCell
        implements HasViews, OnViewChangedListener {

    /**
     * This flag guards against inflating twice when both a build factory and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    /**
     * This notifier is owned by the instance and only ever holds this cell's listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderOptionCell_(Context context) {
        super(context);
        init_();
    }

    public OrderOptionCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderOptionCell_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creating a cell with new alone would leave its views unset until onFinishInflate runs. This
     * factory calls it right away.
     */
    public static OrderOptionCell build(Context context) {
        OrderOptionCell_ instance = new OrderOptionCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // On the first call the layout is inflated into this view group, and the notify fills the
        // view fields. Later calls skip straight to super.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_order_option, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance's notifier is swapped in only for the registration and then the previous
        // one is restored. This keeps the listener from landing in another view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderOptionCell build(Context context, AttributeSet attrs) {
        OrderOptionCell_ instance = new OrderOptionCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderOptionCell build(Context context, AttributeSet attrs, int defStyleAttr) {
        OrderOptionCell_ instance = new OrderOptionCell_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The fields are set from whatever the inflated layout contains. A view that is missing leaves
     * its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        orderConfirmBtn = (TextView) hasViews.findViewById(R.id.orderConfirmBtn);
        optionsTextView = (TextView) hasViews.findViewById(R.id.optionsTextView);
        statusTextView = (TextView) hasViews.findViewById(R.id.statusTextView);
        View deliveryCheckBtn = hasViews.findViewById(R.id.deliveryCheckBtn);
        // The null checks let a layout without one of the buttons simply skip that handler.
        if (deliveryCheckBtn != null) {
            deliveryCheckBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderOptionCell_.this.deliveryCheck();
                }
            });
        }
        if (orderConfirmBtn != null) {
            orderConfirmBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderOptionCell_.this.orderConfirm();
                }
            });
        }
    }
}
