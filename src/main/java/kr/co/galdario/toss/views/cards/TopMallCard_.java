/*
 * Binds a TopMallCard to the card_topmall layout. The constructor registers the instance with its
 * own view-change notifier, and onFinishInflate inflates the layout once and fires that notifier.
 * onViewChanged then assigns the shared card fields, collects the six mall cells into topMallCells
 * and hooks the delete button before calling onAfterViews. When the card is created in code, build
 * is the call that triggers inflation.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.views.cards.partial.TopMallInCardCell;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopMallCard_
    extends TopMallCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Guard so inflation and notification happen only once, however many times onFinishInflate
     * runs.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopMallCard_(Context context) {
        super(context);
        init_();
    }

    /**
     * onFinishInflate is called by hand because a view constructed in code is not inflated from
     * XML, so the framework does not call it.
     */
    public static TopMallCard build(Context context) {
        TopMallCard_ instance = new TopMallCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.card_topmall, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in so the registration lands on it, and the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The list exists before inflation so onViewChanged can clear and fill it.
        topMallCells = new ArrayList<TopMallInCardCell>();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        // Cleared first so a repeated notification does not duplicate cells.
        topMallCells.clear();
        moreButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.moreButtonContainer));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        cardHandler = hasViews.findViewById(R.id.handler);
        deleteBtn = ((ImageButton) hasViews.findViewById(R.id.deleteBtn));
        moreButton = ((Button) hasViews.findViewById(R.id.moreButton));
        container = ((LinearLayout) hasViews.findViewById(R.id.container));
        // Cells are added in id order and missing ones are skipped; TopMallCard reads indices 0 to
        // 5, so all six ids must be in the layout.
        TopMallInCardCell view_topMallCell0 = (TopMallInCardCell) hasViews.findViewById(R.id.topMallCell0);
        if (view_topMallCell0 != null) {
            topMallCells.add(view_topMallCell0);
        }
        TopMallInCardCell view_topMallCell1 = (TopMallInCardCell) hasViews.findViewById(R.id.topMallCell1);
        if (view_topMallCell1 != null) {
            topMallCells.add(view_topMallCell1);
        }
        TopMallInCardCell view_topMallCell2 = (TopMallInCardCell) hasViews.findViewById(R.id.topMallCell2);
        if (view_topMallCell2 != null) {
            topMallCells.add(view_topMallCell2);
        }
        TopMallInCardCell view_topMallCell3 = (TopMallInCardCell) hasViews.findViewById(R.id.topMallCell3);
        if (view_topMallCell3 != null) {
            topMallCells.add(view_topMallCell3);
        }
        TopMallInCardCell view_topMallCell4 = (TopMallInCardCell) hasViews.findViewById(R.id.topMallCell4);
        if (view_topMallCell4 != null) {
            topMallCells.add(view_topMallCell4);
        }
        TopMallInCardCell view_topMallCell5 = (TopMallInCardCell) hasViews.findViewById(R.id.topMallCell5);
        if (view_topMallCell5 != null) {
            topMallCells.add(view_topMallCell5);
        }
        // The null check lets a layout without a delete button still bind.
        if (deleteBtn!= null) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopMallCard_.this.onDelete();
                }

            }
            );
        }
        // Runs after all fields are set and the layout is inflated, so TopMallCard.onAfterViews
        // can find its tab buttons by id.
        onAfterViews();
        _onAfterViews();
    }

}
