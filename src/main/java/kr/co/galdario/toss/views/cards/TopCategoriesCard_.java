/*
 * Wires a TopCategoriesCard to its card_grid layout. The constructor registers the instance with
 * its own view-change notifier, and onFinishInflate inflates the layout once and then fires that
 * notifier. onViewChanged then assigns the shared card fields, gathers the category cells into
 * gridList and hooks their clicks. A cell click is passed to the card's onClick(View) and the
 * delete button calls onDelete. When the card is created in code, build is the call that triggers
 * inflation.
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
import kr.co.galdario.toss.views.cards.partial.TopCategoryInCardCell;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopCategoriesCard_
    extends TopCategoriesCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Guard so the layout is inflated and the notifier fired only once, even when onFinishInflate
     * runs both from build and from the framework.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier: init_ registers this card on it, and onFinishInflate fires it right
     * after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopCategoriesCard_(Context context) {
        super(context);
        init_();
    }

    /**
     * onFinishInflate is called by hand here because a view made with new is not inflated from
     * XML, so the framework never calls it; the returned card already has its views bound.
     */
    public static TopCategoriesCard build(Context context) {
        TopCategoriesCard_ instance = new TopCategoriesCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.card_grid, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs on every invocation, including repeat calls where nothing is
        // inflated.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current, and this instance's notifier is
        // swapped in so the registration below lands on it. The old one is put back afterwards so
        // later registrations by other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The list is created before inflation so onViewChanged can clear and refill it.
        gridList = new ArrayList<TopCategoryInCardCell>();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        // Cleared first so a second notification does not add the same cells twice.
        gridList.clear();
        deleteBtn = ((ImageButton) hasViews.findViewById(R.id.deleteBtn));
        cardHandler = hasViews.findViewById(R.id.handler);
        container = ((LinearLayout) hasViews.findViewById(R.id.container));
        moreButton = ((Button) hasViews.findViewById(R.id.moreButton));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        moreButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.moreButtonContainer));
        // grid0 to grid9 are looked up in order and missing ones are skipped, so gridList holds
        // zero to ten cells. A cell's list index equals its id number only when all earlier ids
        // exist; for example, if grid3 is absent, grid4 ends up at index 3.
        TopCategoryInCardCell view_grid0 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid0);
        if (view_grid0 != null) {
            gridList.add(view_grid0);
            // Each listener hands the clicked cell view to the card's onClick(View), so the card
            // tells cells apart by the view it receives.
            view_grid0.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid1 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid1);
        if (view_grid1 != null) {
            gridList.add(view_grid1);
            view_grid1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid2 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid2);
        if (view_grid2 != null) {
            gridList.add(view_grid2);
            view_grid2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid3 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid3);
        if (view_grid3 != null) {
            gridList.add(view_grid3);
            view_grid3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid4 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid4);
        if (view_grid4 != null) {
            gridList.add(view_grid4);
            view_grid4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid5 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid5);
        if (view_grid5 != null) {
            gridList.add(view_grid5);
            view_grid5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid6 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid6);
        if (view_grid6 != null) {
            gridList.add(view_grid6);
            view_grid6.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid7 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid7);
        if (view_grid7 != null) {
            gridList.add(view_grid7);
            view_grid7.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid8 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid8);
        if (view_grid8 != null) {
            gridList.add(view_grid8);
            view_grid8.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        TopCategoryInCardCell view_grid9 = (TopCategoryInCardCell) hasViews.findViewById(R.id.grid9);
        if (view_grid9 != null) {
            gridList.add(view_grid9);
            view_grid9.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onClick(view);
                }

            }
            );
        }
        // The null check lets a layout without a delete button still bind.
        if (deleteBtn!= null) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TopCategoriesCard_.this.onDelete();
                }

            }
            );
        }
        // onAfterViews runs only after every field above is assigned, so overrides can rely on the
        // views.
        onAfterViews();
        _onAfterViews();
    }

}
