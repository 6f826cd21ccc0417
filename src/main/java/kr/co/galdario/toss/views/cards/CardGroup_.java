/*
 * Concrete CardGroup that inflates card_group into itself, binds the Card fields and
 * cardGroupContainer by id, and wires deleteBtn to onDelete. As in the cell classes, the
 * constructor registers with a private notifier, and onFinishInflate inflates once and notifies;
 * build does both for Java callers. After the fields are set, onViewChanged runs the two
 * after-views hooks.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.card.CardData;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardGroup_<T extends CardData, I extends CardData>
    extends CardGroup<T, I>
    implements HasViews, OnViewChangedListener
{

    /**
     * Set once inflation has run, so a later framework call to onFinishInflate does not inflate
     * card_group a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CardGroup_(Context context) {
        super(context);
        init_();
    }

    /**
     * The caller chooses the type parameters; the group is inflated before it is returned, so bind
     * may be called next.
     */
    public static <T extends CardData, I extends CardData> CardGroup<T, I> build(Context context) {
        CardGroup_<T, I> instance = new CardGroup_<T, I>(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.card_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the id is absent from card_group; only deleteBtn is
        // checked before use.
        cardHandler = hasViews.findViewById(R.id.handler);
        container = ((LinearLayout) hasViews.findViewById(R.id.container));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        moreButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.moreButtonContainer));
        deleteBtn = ((ImageButton) hasViews.findViewById(R.id.deleteBtn));

        moreButton = ((Button) hasViews.findViewById(R.id.moreButton));

        cardGroupContainer = ((FrameLayout) hasViews.findViewById(R.id.cardGroupContainer));
        if (deleteBtn!= null) {
            deleteBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CardGroup_.this.onDelete();
                }

            }
            );
        }
        // _onAfterViews runs before the public onAfterViews hook, and both run only after the
        // fields above are assigned.
        _onAfterViews();
        onAfterViews();
    }

}
