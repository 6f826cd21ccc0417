/*
 * Creates a popup list cell in code. The first onFinishInflate inflates cell_popup as the cell's
 * children. The cell's own notifier then binds the image, title, date and expired views to fields.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PopupCell_
    extends PopupCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Flipped to true before inflate runs, so a repeated onFinishInflate, first from build and
     * then from the framework, adds no second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PopupCell_(Context context) {
        super(context);
        init_();
    }

    public static PopupCell build(Context context) {
        PopupCell_ instance = new PopupCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_popup, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeats, so the superclass always receives its
        // onFinishInflate.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        dateTextView = ((TextView) hasViews.findViewById(R.id.dateTextView));
        // Cast to TextView, so the view under expiredView must be a TextView or the cast throws.
        expiredView = ((TextView) hasViews.findViewById(R.id.expiredView));
    }

}
