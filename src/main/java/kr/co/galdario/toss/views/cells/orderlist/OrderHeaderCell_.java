/*
 * Concrete order header view that inflates cell_order_header into itself and then looks up the id
 * and date text views for the parent's bind. Each of the three constructors registers the instance
 * for view-change callbacks. Each build overload constructs an instance and calls onFinishInflate
 * itself, so the layout exists before bind is called. Inflation from XML reaches the same point
 * through the framework's own onFinishInflate call.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderHeaderCell_ extends OrderHeaderCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderHeaderCell_(Context context) {
        super(context);
        init_();
    }

    public OrderHeaderCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderHeaderCell_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static OrderHeaderCell build(Context context) {
        OrderHeaderCell_ instance = new OrderHeaderCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guarded so a repeated onFinishInflate call does not add the layout a second time, while
        // super still runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_order_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderHeaderCell build(Context context, AttributeSet attrs) {
        OrderHeaderCell_ instance = new OrderHeaderCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderHeaderCell build(Context context, AttributeSet attrs, int defStyle) {
        OrderHeaderCell_ instance = new OrderHeaderCell_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups use the layout ids orderTextView and dateTextView, which differ from the
        // field names. A view of another type under either id would fail the cast.
        orderIdTextView = ((TextView) hasViews.findViewById(R.id.orderTextView));
        orderDateTextView = ((TextView) hasViews.findViewById(R.id.dateTextView));
    }

}
