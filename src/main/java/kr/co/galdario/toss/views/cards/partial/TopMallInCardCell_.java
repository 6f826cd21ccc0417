/*
 * Subclass of TopMallInCardCell that inflates cell_card_top_mall into itself and assigns its four
 * text views. Each constructor registers this instance as a listener on its own notifier.
 * onFinishInflate inflates once and notifies, which runs onViewChanged to find each view by id.
 * The build methods call onFinishInflate directly, so a cell made in code has its views before
 * bind and setCell.
 */
package kr.co.galdario.toss.views.cards.partial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopMallInCardCell_
    extends TopMallInCardCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopMallInCardCell_(Context context) {
        super(context);
        init_();
    }

    public TopMallInCardCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TopMallInCardCell build(Context context) {
        TopMallInCardCell_ instance = new TopMallInCardCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard means a repeated onFinishInflate only reaches the super call, so the views are
        // not added twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_card_top_mall, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped only for the registration and then restored, so other
        // views keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TopMallInCardCell build(Context context, AttributeSet attrs) {
        TopMallInCardCell_ instance = new TopMallInCardCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topMallRankText = ((TextView) hasViews.findViewById(R.id.topMallRankText));
        topMallLinkText = ((TextView) hasViews.findViewById(R.id.topMallLinkText));
        topMallNameText = ((TextView) hasViews.findViewById(R.id.topMallNameText));
        topMallVerticalLine = ((TextView) hasViews.findViewById(R.id.topMallVerticalLine));
    }

}
