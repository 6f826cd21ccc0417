/*
 * Generated subclass that connects EditableCartItemCell to cell_editable_cart_item. Construction
 * registers the cell with a private notifier. onFinishInflate inflates the layout on its first
 * call and fires that notifier, whose callback onViewChanged assigns textView, priceTextView and
 * quantitySpinner. The static build overloads combine construction with onFinishInflate, so those
 * fields are set before bind runs. The delete button is not assigned here; bind looks it up by id.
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

public final class EditableCartItemCell_
    extends EditableCartItemCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Becomes true on the first onFinishInflate, so the layout is added to this group only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Notifier owned by this cell alone, so only this cell's listener is told when its views
     * appear.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EditableCartItemCell_(Context context) {
        super(context);
        init_();
    }

    public EditableCartItemCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EditableCartItemCell_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns the parent type, with its view fields already assigned.
     */
    public static EditableCartItemCell build(Context context) {
        EditableCartItemCell_ instance = new EditableCartItemCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout only once and then notifies the view listeners.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_editable_cart_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration goes to whichever notifier is current, so this cell's notifier
        // is swapped in for the call and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static EditableCartItemCell build(Context context, AttributeSet attrs) {
        EditableCartItemCell_ instance = new EditableCartItemCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EditableCartItemCell build(Context context, AttributeSet attrs, int defStyle) {
        EditableCartItemCell_ instance = new EditableCartItemCell_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids are a TextView, a TextView and a Spinner; a view of another
        // type throws ClassCastException.
        textView = ((TextView) hasViews.findViewById(R.id.textView));
        priceTextView = ((TextView) hasViews.findViewById(R.id.priceTextView));
        quantitySpinner = ((Spinner) hasViews.findViewById(R.id.quantitySpinner));
    }

}
