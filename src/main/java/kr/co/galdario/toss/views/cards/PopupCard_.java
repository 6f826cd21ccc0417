/*
 * Builds a popup card from card_popup, binding its title, container, more-button area, more
 * button, delete button, handler view and image. Inflation happens once in onFinishInflate, which
 * fires the card's own notifier. onViewChanged then binds the fields, hooks the delete button to
 * onDelete and runs the after-views hooks. Unlike the product cards, the more button gets no click
 * handler here.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PopupCard_
    extends PopupCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation, so later onFinishInflate calls only reach the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PopupCard_(Context context) {
        super(context);
        init_();
    }

    public static PopupCard build(Context context) {
        // Constructing in code skips XML inflation, so onFinishInflate is invoked here to inflate
        // and bind.
        PopupCard_ instance = new PopupCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.card_popup, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration targets whichever notifier is current, so this card's own is swapped in
        // briefly and the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        container = ((LinearLayout) hasViews.findViewById(R.id.container));
        moreButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.moreButtonContainer));
        moreButton = ((Button) hasViews.findViewById(R.id.moreButton));
        deleteBtn = ((ImageButton) hasViews.findViewById(R.id.deleteBtn));
        cardHandler = hasViews.findViewById(R.id.handler);
        imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        {
            View view = hasViews.findViewById(R.id.deleteBtn);
            if (view != null) {
                // Skipped if the layout has no deleteBtn.
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PopupCard_.this.onDelete();
                    }
                });
            }
        }
        _onAfterViews();
        onAfterViews();
    }

}
