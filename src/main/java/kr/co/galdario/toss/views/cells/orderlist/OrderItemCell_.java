/*
 * Concrete order item view that inflates cell_order_item into itself. It then fills both the view
 * fields it inherits through ProductCell and its own optionContainer. build constructs an instance
 * and calls onFinishInflate, whose first run inflates the layout and fires onViewChanged through
 * this instance's notifier. onViewChanged also connects the mall detail and toss buttons to click
 * methods declared in a superclass.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderItemCell_ extends OrderItemCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderItemCell_(Context context) {
        super(context);
        init_();
    }

    public static OrderItemCell build(Context context) {
        OrderItemCell_ instance = new OrderItemCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies. Later calls skip to super, so the children
        // are not duplicated.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_order_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored right after registration, so the static current
        // notifier is left as it was before this constructor ran.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tossPayReady = hasViews.findViewById(R.id.tossPayReady);
        imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        tossBtn = ((ImageButton) hasViews.findViewById(R.id.tossBtn));
        nameTextView = ((TextView) hasViews.findViewById(R.id.nameTextView));
        newMarkView = hasViews.findViewById(R.id.newMarkImageView);
        priceTextView = ((TextView) hasViews.findViewById(R.id.priceTextView));
        mallNameTextView = ((TextView) hasViews.findViewById(R.id.mallNameTextView));
        categoryTextView = ((TextView) hasViews.findViewById(R.id.categoryTextView));
        optionContainer = ((LinearLayout) hasViews.findViewById(R.id.optionContainer));
        View view_mallDetailBtn = hasViews.findViewById(R.id.mallDetailBtn);
        // A listener is attached only when the layout has mallDetailBtn, and clicks forward to
        // mallDetailClick.
        if (view_mallDetailBtn!= null) {
            view_mallDetailBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderItemCell_.this.mallDetailClick();
                }
            });
        }
        // tossBtn was assigned a few lines above, so this check reuses that lookup instead of
        // searching again.
        if (tossBtn!= null) {
            tossBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderItemCell_.this.onTossBtnClick();
                }
            });
        }
    }

}
