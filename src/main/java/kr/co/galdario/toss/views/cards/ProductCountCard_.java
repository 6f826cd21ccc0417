/*
 * Subclass that inflates the card layout itself, finds its views by id, wires the click listeners
 * and then runs the after-view hooks. During construction, init_ registers this instance with its
 * own notifier. onFinishInflate inflates the layout once and fires that notifier, which calls
 * onViewChanged to fill the view fields. build creates an instance and inflates it in one step.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductCountCard_
    extends ProductCountCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and views are bound at most once, even if onFinishInflate is
     * called both by build and again later.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Called from equals in both directions, so only another ProductCountCard_ can compare equal.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return (other instanceof ProductCountCard_);
    }

    /**
     * Only the inflated flag and the notifier are compared. No views or bound card data take part.
     */
    @Override
    public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ProductCountCard_)) {
                return false;
            }
            final ProductCountCard_ other = ((ProductCountCard_) o);
            if (!other.canEqual(this)) {
                return false;
            }
            if (isAlreadyInflated_() != other.isAlreadyInflated_()) {
                return false;
            }
            final Object this$onViewChangedNotifier_ = this.getOnViewChangedNotifier_();
            final Object other$onViewChangedNotifier_ = other.getOnViewChangedNotifier_();
            if (this$onViewChangedNotifier_ == null ? other$onViewChangedNotifier_ != null : !this$onViewChangedNotifier_.equals(other$onViewChangedNotifier_)) {
                return false;
            }
            return true;
        
    }

    @Override
    public int hashCode() {
            // Mixes the two fields with prime 59 and 79/97 for the boolean. With inflated true:
            // 1*59+79 = 138, then 138*59 plus the notifier's hash.
            final int PRIME = 59;
            int result = 1;
            result = (result * PRIME) + (isAlreadyInflated_() ? 79 : 97);
            final Object $onViewChangedNotifier_ = this.getOnViewChangedNotifier_();
            result = (result * PRIME) + ($onViewChangedNotifier_ == null ? 0 : $onViewChangedNotifier_.hashCode());
        return result;
    }

    public void setAlreadyInflated_(final boolean alreadyInflated_) {
        this.alreadyInflated_ = alreadyInflated_;
    }

    @Override
    public String toString() {
        return "ProductCountCard_(alreadyInflated_=" + this.isAlreadyInflated_() + ", onViewChangedNotifier_=" + this.getOnViewChangedNotifier_() + ")";
    }

    public ProductCountCard_(Context context) {
        super(context);
        init_();
    }

    public boolean isAlreadyInflated_() {
        return this.alreadyInflated_;
    }

    public OnViewChangedNotifier getOnViewChangedNotifier_() {
        return this.onViewChangedNotifier_;
    }

    /**
     * Calls onFinishInflate directly because a view created in code is not inflated from XML, so
     * nothing else would trigger inflation and view binding.
     */
    public static ProductCountCard build(Context context) {
        ProductCountCard_ instance = new ProductCountCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view as the parent, so the layout's children become the card's
            // children.
            inflate(getContext(), R.layout.card_product_count, this);
            // Runs the listeners registered on this notifier, which includes this instance via
            // init_, so onViewChanged runs right after inflation.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Temporarily makes this instance's notifier the current one so the listener registration
     * lands on it. Restoring the previous notifier afterwards leaves other views under
     * construction unaffected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The first six fields are inherited from the card superclasses; the rest belong to
        // ProductCountCard.
        moreButton = ((Button) hasViews.findViewById(R.id.moreButton));
        moreButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.moreButtonContainer));
        container = ((LinearLayout) hasViews.findViewById(R.id.container));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        deleteBtn = ((ImageButton) hasViews.findViewById(R.id.deleteBtn));
        cardHandler = hasViews.findViewById(R.id.handler);
        textViewLeft = ((TextView) hasViews.findViewById(R.id.textViewLeft));
        moreText = ((TextView) hasViews.findViewById(R.id.moreText));
        cardBG = ((LinearLayout) hasViews.findViewById(R.id.cardBG));
        textViewCount = ((TextView) hasViews.findViewById(R.id.textViewCount));
        topLine = ((TextView) hasViews.findViewById(R.id.topLine));
        textViewRight = ((TextView) hasViews.findViewById(R.id.textViewRight));
        bottomLine = ((TextView) hasViews.findViewById(R.id.bottomLine));
        textViewCenter = ((TextView) hasViews.findViewById(R.id.textViewCenter));
        // findViewById returns null when an id is absent from the layout, so listeners are
        // attached only to views that exist.
        if (deleteBtn!= null) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductCountCard_.this.onDelete();
                }

            }
            );
        }
        if (cardBG!= null) {
            cardBG.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductCountCard_.this.cardBGClick();
                }

            }
            );
        }
        // The inherited hooks run first. onAfteriews runs last, so setBackground uses the cardBG
        // found above.
        onAfterViews();
        _onAfterViews();
        onAfteriews();
    }

}
