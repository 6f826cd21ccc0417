/*
 * Generated subclass that wires AddressSearchCell to its layout. Each constructor registers the
 * new cell as a listener on its own notifier. onFinishInflate then inflates cell_address_search on
 * its first call and fires that notifier, so onViewChanged looks up the two TextViews by id and
 * stores them in the parent's fields. Each static build method runs construction and then
 * onFinishInflate, so the cell it returns is ready for bind.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressSearchCell_
    extends AddressSearchCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a later call, such as one from the framework after
     * build already ran, skips the inflate and only reaches super.onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AddressSearchCell_(Context context) {
        super(context);
        init_();
    }

    public AddressSearchCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AddressSearchCell_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AddressSearchCell build(Context context) {
        AddressSearchCell_ instance = new AddressSearchCell_(context);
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
            inflate(getContext(), R.layout.cell_address_search, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this cell's notifier current so the static register call attaches
        // this listener to it, and the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AddressSearchCell build(Context context, AttributeSet attrs) {
        AddressSearchCell_ instance = new AddressSearchCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AddressSearchCell build(Context context, AttributeSet attrs, int defStyle) {
        AddressSearchCell_ instance = new AddressSearchCell_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from notifyViewChanged after inflation; findViewById returns null for an id that is
        // absent from the layout.
        codeTextView = ((TextView) hasViews.findViewById(R.id.codeTextView));
        addressTextView = ((TextView) hasViews.findViewById(R.id.addressTextView));
    }

}
