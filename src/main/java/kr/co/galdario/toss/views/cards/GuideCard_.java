/*
 * Subclass that inflates card_guide into itself on the first onFinishInflate. It then looks up the
 * title, delete button, container, handler, more button and body text views, and wires the delete
 * button to onDelete. The notifier sequence is the same as in GridCard_: init_ registers this
 * object, and onFinishInflate fires the notifier once, which runs onViewChanged.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import lombok.Data;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Data
public final class GuideCard_ extends GuideCard implements HasViews, OnViewChangedListener {

    /**
     * Guards inflation so card_guide is added to this group only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuideCard_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created in code gets no such callback.
     */
    public static GuideCard build(Context context) {
        GuideCard_ instance = new GuideCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root attaches card_guide's views as children, which is
            // why the findViewById calls in onViewChanged can find them.
            inflate(getContext(), R.layout.card_guide, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes registration go to this instance's notifier, then puts the previous static
        // notifier back.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        this.deleteBtn = ((ImageButton) hasViews.findViewById(R.id.deleteBtn));
        this.container = ((LinearLayout) hasViews.findViewById(R.id.container));
        this.cardHandler = hasViews.findViewById(R.id.handler);
        this.moreButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.moreButtonContainer));
        this.moreButton = ((Button) hasViews.findViewById(R.id.moreButton));
        this.textView = ((TextView) hasViews.findViewById(R.id.textView));
        // The delete button is optional; when present it triggers onDelete.
        if (deleteBtn != null) {
            deleteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GuideCard_.this.onDelete();
                }
            });
        }
        // GuideCard's onAfterViews is empty, so of these three calls only _onAfterViews has an
        // effect.
        onAfterViews();
        _onAfterViews();
        onAfterViews();
    }

}
