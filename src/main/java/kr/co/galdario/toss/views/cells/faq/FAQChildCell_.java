/*
 * Creates an FAQ child cell in code that inflates cell_faq_child into itself on the first
 * onFinishInflate and binds its one text field through its own notifier.
 */
package kr.co.galdario.toss.views.cells.faq;

import android.content.Context;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FAQChildCell_
    extends FAQChildCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The constructor only registers the cell; until onFinishInflate runs, textView is null.
     */
    public FAQChildCell_(Context context) {
        super(context);
        init_();
    }

    public static FAQChildCell build(Context context) {
        FAQChildCell_ instance = new FAQChildCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_faq_child, this);
            // notifyViewChanged calls onViewChanged with this cell, whose findViewById now sees
            // the inflated children.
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
        textView = ((TextView) hasViews.findViewById(R.id.textView));
    }

}
