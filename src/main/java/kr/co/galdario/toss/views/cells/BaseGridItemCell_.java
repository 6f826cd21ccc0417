/*
 * Inflates cell_grid_item into a grid cell and binds its image and text views. The private
 * notifier fired from onFinishInflate does the binding, and no click handlers or after-views hooks
 * are set.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseGridItemCell_
    extends BaseGridItemCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BaseGridItemCell_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly because a view built in code never receives it, so the
     * returned cell has both fields bound.
     */
    public static BaseGridItemCell build(Context context) {
        BaseGridItemCell_ instance = new BaseGridItemCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_grid_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This cell's notifier is made current only while it registers, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field stays null if its id is missing from the layout.
        imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        textView = ((TextView) hasViews.findViewById(R.id.textView));
    }

}
