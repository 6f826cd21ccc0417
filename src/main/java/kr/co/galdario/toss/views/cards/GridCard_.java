/*
 * Subclass that does the view lookup and click wiring that GridCard's annotations declare. The
 * constructor calls init_, which registers this object with its own notifier. build, or the
 * framework, then calls onFinishInflate, which fires that notifier once. The notifier runs
 * onViewChanged, which fills the inherited fields, rebuilds gridList, attaches the listeners and
 * finally runs the after-views hooks. Nothing is inflated here, so findViewById only finds views
 * this group already contains.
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
import kr.co.galdario.toss.models.card.CardData;
import kr.co.galdario.toss.views.cards.partial.TopCategoryInCardCell;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GridCard_<T extends CardData> extends GridCard<T> implements HasViews, OnViewChangedListener {

    /**
     * Ensures the views are bound only once, even if onFinishInflate is called both by build and
     * by layout inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GridCard_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view created in code gets no onFinishInflate callback from inflation, so build calls it
     * directly so the views are bound before the instance is returned.
     */
    public static <T extends CardData> GridCard<T> build(Context context) {
        GridCard_ instance = new GridCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // notifyViewChanged calls onViewChanged on the listener that init_ registered, which
            // is this object.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the static current notifier so the registration below goes to
        // onViewChangedNotifier_; the previous notifier is put back afterwards so other views
        // being built keep theirs.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The list exists empty before any lookup, so onViewChanged can clear and refill it.
        gridList = new ArrayList<TopCategoryInCardCell>();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Clearing first keeps a repeated call from appending duplicate cells and keeps positions
        // starting at 0.
        gridList.clear();
        moreButton = ((Button) hasViews.findViewById(R.id.moreButton));
        moreButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.moreButtonContainer));
        deleteBtn = ((ImageButton) hasViews.findViewById(R.id.deleteBtn));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        cardHandler = hasViews.findViewById(R.id.handler);
        container = ((LinearLayout) hasViews.findViewById(R.id.container));
        // A cell is added only if its id is found, so a missing id shifts later cells down. For
        // example, with grid3 absent, grid4 gets position 3.
        View view_grid0 = hasViews.findViewById(R.id.grid0);
        if (view_grid0 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid0));
            // Forwards to GridCard.onClick, which maps the view back to its position through
            // indexOf.
            view_grid0.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid1 = hasViews.findViewById(R.id.grid1);
        if (view_grid1 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid1));
            view_grid1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid2 = hasViews.findViewById(R.id.grid2);
        if (view_grid2 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid2));
            view_grid2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid3 = hasViews.findViewById(R.id.grid3);
        if (view_grid3 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid3));
            view_grid3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid4 = hasViews.findViewById(R.id.grid4);
        if (view_grid4 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid4));
            view_grid4.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid5 = hasViews.findViewById(R.id.grid5);
        if (view_grid5 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid5));
            view_grid5.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid6 = hasViews.findViewById(R.id.grid6);
        if (view_grid6 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid6));
            view_grid6.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid7 = hasViews.findViewById(R.id.grid7);
        if (view_grid7 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid7));
            view_grid7.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid8 = hasViews.findViewById(R.id.grid8);
        if (view_grid8 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid8));
            view_grid8.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        View view_grid9 = hasViews.findViewById(R.id.grid9);
        if (view_grid9 != null) {
            gridList.add(((TopCategoryInCardCell) view_grid9));
            view_grid9.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onClick(view);
                }
            });
        }
        // The delete button, when present, triggers onDelete.
        if (deleteBtn != null) {
            deleteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GridCard_.this.onDelete();
                }
            });
        }
        // Both hooks run only after every field and gridList are set, so they can use the views.
        _onAfterViews();
        onAfterViews();
    }

}
