/*
 * Base for a titled card view that holds one CardData item, a delete button and a handler view
 * that CardGroup uses for stacking. Subclasses supply the layout; their view-binding step fills
 * the protected fields and then runs _onAfterViews and onAfterViews. A click on deleteBtn goes to
 * onDelete, which hands the card and its item to the registered CardCallback. animatePopup plays
 * an entrance animation.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.card.CardData;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public abstract class Card<T extends CardData> extends LinearLayout {
    @ViewById(R.id.titleTextView)
    protected TextView titleTextView;
    @ViewById(R.id.container)
    protected LinearLayout container;
    @ViewById(R.id.moreButtonContainer)
    protected LinearLayout moreButtonContainer;

    @ViewById(R.id.moreButton)
    protected Button moreButton;
    @ViewById(R.id.deleteBtn)
    protected ImageButton deleteBtn;
    protected CardView cardView;

    @ViewById(R.id.handler)
    public View cardHandler;

    public static interface CardCallback <T extends CardData> {
        /**
         * Called from onDelete with the card that was clicked and the item it held at that moment.
         */
        void onDelete(Card card, T item);
    }

    CardCallback callback;

    protected T item;

    protected TossNavigationActivity activity;

    public void setItem(T item){
        this.item = item;
    }

    public void setCallback(CardCallback<T> callback) {
        this.callback = callback;
    }

    public CardCallback getCallback() {
        return this.callback;
    }

    public T getItem() {
        return this.item;
    }
    /**
     * Every Card must be created with a TossNavigationActivity as its Context, or this cast throws
     * ClassCastException.
     */
    public Card(Context context) {
        super(context);
        activity = (TossNavigationActivity) context;
    }

    protected TossNavigationActivity getActivity() {
        return this.activity;
    }

    @AfterViews
    public void onAfterViews() {
        // Hook for subclasses, runs once the views are bound
    }

    @AfterViews
    void _onAfterViews() {
        if (cardView != null) {
            cardView.setCardBackgroundColor(Color.WHITE);
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Same effect as setItem here; subclasses such as CardGroup override it to build their views
     * from the item.
     */
    public void bind(T item) {
        this.item = item;
    }

    public void hideMoreButton() {
        moreButtonContainer.setVisibility(GONE);
    }

    public void animatePopup() {
        AnimationSet animSet = new AnimationSet(true);

        // Moves along y from 30% of the card's own height below its place to 0, so a 200 px card
        // starts 60 px lower; x stays put.
        Animation moveAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0);

        Animation alphaAni = new AlphaAnimation(0.0f, 1.0f);

        animSet.addAnimation(alphaAni);
        animSet.addAnimation(moveAni);

        // Both flags keep the final state, fully opaque and in place, after the 450 ms run instead
        // of snapping back.
        animSet.setFillAfter(true);
        animSet.setFillEnabled(true);

        animSet.setDuration(450);

        this.startAnimation(animSet);
    }


    @Click(R.id.deleteBtn)
    public void onDelete() {
        // Without a callback the click does nothing.
        if(callback != null) {
            callback.onDelete(this, item);
        }
    }
}
