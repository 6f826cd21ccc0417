/*
 * Extends TossBaseHeaderView to inflate view_header_base into itself and bind its child views.
 * During construction, init_ registers the instance for view-change callbacks. onFinishInflate
 * inflates once and fires the notifier, whose onViewChanged fills the fields and calls
 * onAfterViews. Only after that does the base onFinishInflate apply the title.
 */
package kr.co.galdario.toss.base.structure;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TossBaseHeaderView_
    extends TossBaseHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when onFinishInflate is called by both build and the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TossBaseHeaderView_(Context context) {
        super(context);
        init_();
    }

    public TossBaseHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TossBaseHeaderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view built in code gets no onFinishInflate from an inflater, so build calls it to inflate
     * and bind.
     */
    public static TossBaseHeaderView build(Context context) {
        TossBaseHeaderView_ instance_ = new TossBaseHeaderView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view itself, so the ids looked up in onViewChanged are among its
            // own children.
            inflate(getContext(), R.layout.view_header_base, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just long enough to register, then restores the previous
        // one so any outer component's notifier is left as it was.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static TossBaseHeaderView build(Context context, AttributeSet attrs) {
        TossBaseHeaderView_ instance_ = new TossBaseHeaderView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static TossBaseHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        TossBaseHeaderView_ instance_ = new TossBaseHeaderView_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerTitleImageView = ((ImageView) hasViews.findViewById(R.id.header_title_imageView));
        leftLayout = ((LinearLayout) hasViews.findViewById(R.id.header_left));
        container = ((LinearLayout) hasViews.findViewById(R.id.header));
        centerLayout = ((FrameLayout) hasViews.findViewById(R.id.header_center));
        headerTitleTextView = ((TextView) hasViews.findViewById(R.id.header_title_textView));
        rightLayout = ((LinearLayout) hasViews.findViewById(R.id.header_right));
        onAfterViews();
    }

}
