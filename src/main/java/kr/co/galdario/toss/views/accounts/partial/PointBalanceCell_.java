/*
 * Concrete PointBalanceCell that inflates cell_point_balance into itself and binds balancePoint
 * and balanceDate by id. It follows the same order as the coupon cell: the constructor registers
 * with a private notifier, onFinishInflate inflates once and notifies, and onViewChanged assigns
 * the fields. Java callers should use build so the fields exist before bind.
 */
package kr.co.galdario.toss.views.accounts.partial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PointBalanceCell_
    extends PointBalanceCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation so a second onFinishInflate call only reaches the superclass.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PointBalanceCell_(Context context) {
        super(context);
        init_();
    }

    public PointBalanceCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PointBalanceCell build(Context context) {
        PointBalanceCell_ instance = new PointBalanceCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_point_balance, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Runs onFinishInflate right away; the returned cell has its fields set and is ready for bind.
     */
    public static PointBalanceCell build(Context context, AttributeSet attrs) {
        PointBalanceCell_ instance = new PointBalanceCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is missing from the layout, the field is left null and bind would throw a
        // NullPointerException.
        balancePoint = ((TextView) hasViews.findViewById(R.id.balancePoint));
        balanceDate = ((TextView) hasViews.findViewById(R.id.balanceDate));
    }

}
