/*
 * Inflates the card_mymall layout into a MyMallCard, binds its child views to the superclass
 * fields, wires their click handlers and then runs the superclass's after-views hooks. The
 * constructor calls init_, which registers this object as a listener on its own notifier. build()
 * then calls onFinishInflate, which inflates the layout once and fires the notifier, and that is
 * what runs onViewChanged. equals, hashCode and toString take into account only the inflation flag
 * and the notifier. None of them look at the bound views or the card's data.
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

/**
 * Subclass of MyMallCard that adds layout inflation and view binding; create it through build() so
 * the layout gets inflated.
 */
public final class MyMallCard_ extends MyMallCard
    implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is inflated only once, even if
     * onFinishInflate is called again later.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; init_ registers this object on it, and onFinishInflate fires it once
     * the layout is inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Used by equals in both directions, so the object passed in must also accept this one as a
     * match.
     */
    @Override
    protected boolean canEqual(Object other) {
        return other instanceof MyMallCard_;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MyMallCard_)) return false;
        final MyMallCard_ other = (MyMallCard_) o;
        if (!other.canEqual(this)) return false;
        // Equality depends only on the inflation flag and the notifier, so two cards showing
        // different data can still compare equal.
        if (this.isAlreadyInflated_() != other.isAlreadyInflated_()) return false;
        final Object this$onViewChangedNotifier_ = this.getOnViewChangedNotifier_();
        final Object other$onViewChangedNotifier_ = other.getOnViewChangedNotifier_();
        if (this$onViewChangedNotifier_ == null ? other$onViewChangedNotifier_ != null : !this$onViewChangedNotifier_.equals(other$onViewChangedNotifier_))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // A true flag contributes 79 and a false one 97, mixed with the prime 59; for an inflated
        // card with notifier hash h, 1*59+79 = 138, then 138*59+h = 8142+h.
        result = result * PRIME + (this.isAlreadyInflated_() ? 79 : 97);
        final Object $onViewChangedNotifier_ = this.getOnViewChangedNotifier_();
        result = result * PRIME + ($onViewChangedNotifier_ == null ? 0 : $onViewChangedNotifier_.hashCode());
        return result;
    }

    public void setAlreadyInflated_(boolean alreadyInflated_) {
        this.alreadyInflated_ = alreadyInflated_;
    }

    public String toString() {
        return "MyMallCard_(alreadyInflated_=" + this.isAlreadyInflated_() + ", onViewChangedNotifier_=" + this.getOnViewChangedNotifier_() + ")";
    }

    /**
     * The listener must be registered here, before any inflation, so the notification sent in
     * onFinishInflate reaches onViewChanged.
     */
    public MyMallCard_(Context context) {
        super(context);
        init_();
    }

    public boolean isAlreadyInflated_() {
        return alreadyInflated_;
    }

    public OnViewChangedNotifier getOnViewChangedNotifier_() {
        return onViewChangedNotifier_;
    }

    /**
     * Nothing else triggers onFinishInflate on this path, so it is called directly; the card comes
     * back inflated and bound, typed as MyMallCard.
     */
    public static MyMallCard build(Context context) {
        MyMallCard_ instance = new MyMallCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        // Only the first call inflates the layout and notifies; later calls go straight to the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.card_mymall, this);
            // Must follow inflate, or every findViewById in onViewChanged would return null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, after the binding step, so the superclass sees fields that are
        // already assigned.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this notifier is
        // swapped in for the call and the previous one restored afterwards, leaving other
        // registrations alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
            replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Each field is looked up by id; an id missing from the layout leaves its field null, which is
     * why each listener is attached only behind a null check.
     */
    public void onViewChanged(HasViews hasViews) {
        cardHandler = hasViews.findViewById(R.id.handler);
        deleteBtn = ((ImageButton) hasViews.findViewById(R.id.deleteBtn));
        moreButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.moreButtonContainer));
        moreButton = ((Button) hasViews.findViewById(R.id.moreButton));
        container = ((LinearLayout) hasViews.findViewById(R.id.container));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        mallNameTextView = ((TextView) hasViews.findViewById(R.id.mallNameTextView));
        secondItemTextView = ((TextView) hasViews.findViewById(R.id.secondItemTextView));
        thirdItemTextView = ((TextView) hasViews.findViewById(R.id.thirdItemTextView));
        myMallNewCountView = ((TextView) hasViews.findViewById(R.id.myMallNewCountView));
        selectedMallName = ((TextView) hasViews.findViewById(R.id.selectedMallName));
        thirdItemImageView = ((ImageView) hasViews.findViewById(R.id.thirdItemImageView));
        firstItemTextView = ((TextView) hasViews.findViewById(R.id.firstItemTextView));
        selectedMallNewCount = ((TextView) hasViews.findViewById(R.id.selectedMallNewCount));
        firstItemImageView = ((ImageView) hasViews.findViewById(R.id.firstItemImageView));
        secondItemImageView = ((ImageView) hasViews.findViewById(R.id.secondItemImageView));
        if (deleteBtn != null) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMallCard_.this.onDelete();
                }
            });
        }
        if (firstItemImageView != null) {
            firstItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMallCard_.this.imageClick(view);
                }
            });
        }
        if (secondItemImageView != null) {
            secondItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMallCard_.this.imageClick(view);
                }
            });
        }
        if (thirdItemImageView != null) {
            thirdItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMallCard_.this.imageClick(view);
                }
            });
        }
        // This button is not kept in a field; it is only wired to mallNameClick.
        View view = hasViews.findViewById(R.id.mallDetailBtn);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMallCard_.this.mallNameClick();
                }
            });
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMallCard_.this.moreBtnClick();
                }
            });
        }
        // Both hooks run last, after every field and click listener has been set.
        onAfterViews();
        _onAfterViews();
    }
}
