/*
 * Concrete order footer view that inflates cell_order_footer into itself on the first
 * onFinishInflate and then fills the parent's six view fields. build creates an instance in code
 * and calls onFinishInflate itself, because only views inflated from XML get that call from the
 * framework.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderFooterCell_ extends OrderFooterCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderFooterCell_(Context context) {
        super(context);
        init_();
    }

    public static OrderFooterCell build(Context context) {
        OrderFooterCell_ instance = new OrderFooterCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being added twice when onFinishInflate runs more than
        // once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_order_footer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens on this instance's own notifier, which is swapped in and then
        // swapped back out, so notifyViewChanged reaches only this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        totalPriceTextView = ((TextView) hasViews.findViewById(R.id.totalPriceTextView));
        payInfoTextView = ((TextView) hasViews.findViewById(R.id.payInfoTextView));
        ownerTextView = ((TextView) hasViews.findViewById(R.id.ownerTextView));
        accountNumberTextView = ((TextView) hasViews.findViewById(R.id.accountNumberTextView));
        bankNameTextView = ((TextView) hasViews.findViewById(R.id.bankNameTextView));
        depositContainer = ((LinearLayout) hasViews.findViewById(R.id.depositContainer));
    }

}
