/*
 * Subclass that inflates the tab layout into itself and assigns the title and mark fields once the
 * views exist. It offers build methods with and without attributes. Each one constructs the view
 * and calls onFinishInflate, so the fields are set before bind or the state methods run.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartTabCell_
    extends CartTabCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs from both build and the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartTabCell_(Context context) {
        super(context);
        init_();
    }

    public CartTabCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CartTabCell build(Context context) {
        CartTabCell_ instance = new CartTabCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_cart_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier only while registering, then restores the previous one, so
     * the listener is attached to this view alone.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CartTabCell build(Context context, AttributeSet attrs) {
        CartTabCell_ instance = new CartTabCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Only two ids are looked up, and a missing one leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.cartTabMark = ((ImageView) hasViews.findViewById(R.id.cartTabMark));
        this.cartTabTitle = ((TextView) hasViews.findViewById(R.id.cartTabTitle));
    }

}
