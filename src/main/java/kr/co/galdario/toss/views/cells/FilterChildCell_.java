/*
 * Inflates cell_filter_child and binds its title checkbox and count text view through a private
 * notifier fired on the first onFinishInflate. No listeners are attached.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilterChildCell_
    extends FilterChildCell
    implements HasViews, OnViewChangedListener
{

    /**
     * True after the first inflation, so later onFinishInflate calls skip it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FilterChildCell_(Context context) {
        super(context);
        init_();
    }

    /**
     * Cells built in code never get onFinishInflate from XML, so build calls it to inflate and
     * bind before returning.
     */
    public static FilterChildCell build(Context context) {
        FilterChildCell_ instance = new FilterChildCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_filter_child, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this cell's notifier only for the registration call, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are cast to CheckBox and TextView. A view of another type throws
        // ClassCastException, and a missing id leaves the field null.
        titleCheckbox = ((CheckBox) hasViews.findViewById(R.id.titleCheckBox));
        countTextView = ((TextView) hasViews.findViewById(R.id.countTextView));
    }

}
