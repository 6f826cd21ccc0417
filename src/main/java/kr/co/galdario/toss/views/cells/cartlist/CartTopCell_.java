/*
 * Builds the cart top cell in code, which inflates cell_cart_top into itself once and binds the
 * total count text and the select-all check box.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartTopCell_
    extends CartTopCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartTopCell_(Context context) {
        super(context);
        init_();
    }

    public static CartTopCell build(Context context) {
        CartTopCell_ instance = new CartTopCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating and notifying only on the first call keeps field binding to a single pass,
        // while super.onFinishInflate still runs each time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_cart_top, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this cell's notifier current while registering, then puts back the one it
        // replaced.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cartTotalNumberTextView = ((TextView) hasViews.findViewById(R.id.cartTotalNumberTextView));
        // The check box is only bound here; this class sets no click listener on it.
        cartSelectAllBtn = ((CheckBox) hasViews.findViewById(R.id.cartSelectAllBtn));
    }

}
