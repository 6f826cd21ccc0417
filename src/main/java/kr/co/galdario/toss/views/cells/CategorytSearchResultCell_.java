/*
 * Inflates cell_category_search_result and binds a title and a count text view. onFinishInflate
 * fires the cell's notifier to run onViewChanged, and nothing else is wired.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategorytSearchResultCell_
    extends CategorytSearchResultCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the one-time inflation in onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CategorytSearchResultCell_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns an already inflated and bound cell by calling onFinishInflate, which construction in
     * code does not do.
     */
    public static CategorytSearchResultCell build(Context context) {
        CategorytSearchResultCell_ instance = new CategorytSearchResultCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_category_search_result, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap makes the static registration land on this cell's notifier, and the restore
        // leaves the prior notifier current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are looked up among the just-inflated children, and a missing id leaves the
        // field null.
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        countTextView = ((TextView) hasViews.findViewById(R.id.countTextView));
    }

}
