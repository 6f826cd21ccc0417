/*
 * Produces a mall row view in code that inflates cell_mall into itself once, binds its text, image
 * and check box fields, and routes check box clicks to onCheckBoxClick. The constructor registers
 * the cell on its own notifier. Either build or the framework's onFinishInflate triggers
 * inflation, which fires that notifier and so runs onViewChanged.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallCell_
    extends MallCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallCell_(Context context) {
        super(context);
        init_();
    }

    public static MallCell build(Context context) {
        MallCell_ instance = new MallCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_mall, this);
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
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        summaryTextView = ((TextView) hasViews.findViewById(R.id.summaryTextView));
        newCountTextView = ((TextView) hasViews.findViewById(R.id.newCountTextView));
        keywordsTextView = ((TextView) hasViews.findViewById(R.id.keywordTextView));
        thumbImageView = ((ImageView) hasViews.findViewById(R.id.thumbImageView));
        newMarkImageView = ((ImageView) hasViews.findViewById(R.id.newMarkImageView));
        checkBox = ((CheckBox) hasViews.findViewById(R.id.checkBox));
        // Kept as a plain View with no cast, so any view type under this id is accepted.
        tossPayReady = hasViews.findViewById(R.id.tossPayReady);
        {
            // The check box is looked up again for the listener; the null check means a layout
            // without this id gets no handler instead of failing.
            View view = hasViews.findViewById(R.id.checkBox);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Qualified with MallCell_.this because inside the anonymous listener a
                        // plain this refers to the listener.
                        MallCell_.this.onCheckBoxClick();
                    }
                });
            }
        }
    }

}
