/*
 * Subclass that inflates the cart cell layout into itself and assigns the view fields declared by
 * CartCell and its ProductCell parent. build constructs the view and calls onFinishInflate, which
 * inflates once and then notifies this instance. onViewChanged then looks up each view by id. The
 * fields stay null until that happens, so bind must run after build or after inflation from XML.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartCell_
        extends CartCell
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs both from build and
     * from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartCell_(Context context) {
        super(context);
        init_();
    }

    public static CartCell build(Context context) {
        CartCell_ instance = new CartCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_cart, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The class-wide notifier is swapped for this instance's own while registering, then restored.
     * The listener therefore lands only on this view's notifier, and whatever notifier was current
     * before is left as it was.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Missing ids leave their fields null. The two click targets are wired only when present, and
     * they forward to the inherited handlers mallDetailClick and onTossBtnClick.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mallNameTextView = ((TextView) hasViews.findViewById(R.id.mallNameTextView));
        this.tossPayReady = hasViews.findViewById(R.id.tossPayReady);
        this.tossBtn = ((ImageButton) hasViews.findViewById(R.id.tossBtn));
        this.nameTextView = ((TextView) hasViews.findViewById(R.id.nameTextView));
        this.categoryTextView = ((TextView) hasViews.findViewById(R.id.categoryTextView));
        this.priceTextView = ((TextView) hasViews.findViewById(R.id.priceTextView));
        this.imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        this.newMarkView = hasViews.findViewById(R.id.newMarkImageView);
        this.optionList = ((LinearLayout) hasViews.findViewById(R.id.optionList));
        this.optionChangeBtn = ((TextView) hasViews.findViewById(R.id.optionChange));
        this.optionSelectBtn = ((TextView) hasViews.findViewById(R.id.optionSelect));
        this.checkBox = ((CheckBox) hasViews.findViewById(R.id.checkBox));
        this.optionContainer = ((LinearLayout) hasViews.findViewById(R.id.optionContainer));
        View view = hasViews.findViewById(R.id.mallDetailBtn);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartCell_.this.mallDetailClick();
                }
            });
        }
        if (tossBtn != null) {
            tossBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartCell_.this.onTossBtnClick();
                }
            });
        }
    }


}
