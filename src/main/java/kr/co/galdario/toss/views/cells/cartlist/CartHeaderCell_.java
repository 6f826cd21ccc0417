/*
 * Builds the cart header cell in code, inflating cell_cart_header into itself once and then
 * binding the mall name and delivery condition text fields through its private notifier.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartHeaderCell_
    extends CartHeaderCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartHeaderCell_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns the instance typed as CartHeaderCell, already inflated and with both fields set,
     * provided the layout holds those ids.
     */
    public static CartHeaderCell build(Context context) {
        CartHeaderCell_ instance = new CartHeaderCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The cell itself is passed as the root, so the layout's views become its children.
            inflate(getContext(), R.layout.cell_cart_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is current only for the registration below; the previous one is restored
        // right after, so other views keep their own listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cartTopMallName = ((TextView) hasViews.findViewById(R.id.cartTopMallName));
        cartTopMallDeliveryCondition = ((TextView) hasViews.findViewById(R.id.cartTopMallDeliveryCondition));
    }

}
