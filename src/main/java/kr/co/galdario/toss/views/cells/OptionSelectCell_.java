/*
 * Makes OptionSelectCell usable by inflating cell_option_select into it and assigning its three
 * view fields. Each constructor registers the instance with its own notifier. Each `build`
 * overload constructs an instance and calls `onFinishInflate`. That inflates the layout once and
 * fires the notifier, which calls `onViewChanged`.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OptionSelectCell_
        extends OptionSelectCell
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OptionSelectCell_(Context context) {
        super(context);
        init_();
    }

    public OptionSelectCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OptionSelectCell_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns a cell whose views are already found, unlike the bare constructor.
     */
    public static OptionSelectCell build(Context context) {
        OptionSelectCell_ instance = new OptionSelectCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_option_select, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeated ones that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Points registration at this instance's notifier for the call only, then restores the
        // previously installed one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OptionSelectCell build(Context context, AttributeSet attrs) {
        OptionSelectCell_ instance = new OptionSelectCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OptionSelectCell build(Context context, AttributeSet attrs, int defStyle) {
        OptionSelectCell_ instance = new OptionSelectCell_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until this runs, the parent's setEnabled, reset and bind would hit null fields.
        addBtn = hasViews.findViewById(R.id.addBtn);
        nameTextView = ((TextView) hasViews.findViewById(R.id.nameTextView));
        optionSpinner = ((Spinner) hasViews.findViewById(R.id.optionSpinner));
    }

}
