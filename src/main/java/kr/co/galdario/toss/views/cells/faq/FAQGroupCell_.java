/*
 * Builds an FAQ group cell in code: the first onFinishInflate inflates cell_faq_group into the
 * cell, and its notifier binds the text field.
 */
package kr.co.galdario.toss.views.cells.faq;

import android.content.Context;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FAQGroupCell_
    extends FAQGroupCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Once true, onFinishInflate neither inflates nor rebinds, so textView keeps the view found on
     * the first pass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FAQGroupCell_(Context context) {
        super(context);
        init_();
    }

    public static FAQGroupCell build(Context context) {
        FAQGroupCell_ instance = new FAQGroupCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_faq_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier it displaced, which is restored after registering,
        // so the swap has no effect beyond this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textView = ((TextView) hasViews.findViewById(R.id.textView));
    }

}
