/*
 * Concrete mall row view that inflates cell_order_mall into itself and sets the single
 * mallNameTextView field that the parent's bind writes to. Constructors register the instance with
 * a private notifier. The build overloads construct one and call onFinishInflate, so the lookup
 * has happened before the caller binds a mall.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderMallCell_ extends OrderMallCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderMallCell_(Context context) {
        super(context);
        init_();
    }

    public OrderMallCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderMallCell_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static OrderMallCell build(Context context) {
        OrderMallCell_ instance = new OrderMallCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits inflation and notification to the first call, while
        // super.onFinishInflate still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_order_mall, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registering while this instance's notifier is current ties the listener to it alone, and
        // the old notifier is put back straight after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderMallCell build(Context context, AttributeSet attrs) {
        OrderMallCell_ instance = new OrderMallCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderMallCell build(Context context, AttributeSet attrs, int defStyle) {
        OrderMallCell_ instance = new OrderMallCell_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast fails if the view with this id is not a TextView.
        mallNameTextView = ((TextView) hasViews.findViewById(R.id.mallNameTextView));
    }

}
