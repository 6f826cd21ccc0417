/*
 * Wires SearchHistoryView, a LinearLayout-based view, to view_search_history. Each constructor
 * registers this view with its own notifier. onFinishInflate inflates the layout once and fires
 * the notifier, which makes onViewChanged assign historyContainer and flipper and hook list taps
 * to onFieldClick. The static build methods exist for code that creates the view directly, since
 * they call onFinishInflate themselves. refreshStatus is routed onto the main thread.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchHistoryView_
    extends SearchHistoryView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so anything posted here runs on the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public SearchHistoryView_(Context context) {
        super(context);
        init_();
    }

    public SearchHistoryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SearchHistoryView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static SearchHistoryView build(Context context) {
        SearchHistoryView_ instance = new SearchHistoryView_(context);
        // A view created in code never gets onFinishInflate from an inflater, so build calls it to
        // inflate the layout and bind the fields.
        instance.onFinishInflate();
        return instance;
    }

    public static SearchHistoryView build(Context context, AttributeSet attrs) {
        SearchHistoryView_ instance = new SearchHistoryView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SearchHistoryView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SearchHistoryView_ instance = new SearchHistoryView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and binds; every call still reaches super.onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly inside this view.
            inflate(getContext(), R.layout.view_search_history, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's own notifier, and the previous global notifier is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field is null when its id is missing from view_search_history.
        historyContainer = ((LinearLayout) hasViews.findViewById(R.id.historyContainer));
        flipper = ((ViewFlipper) hasViews.findViewById(R.id.flipper));
        {
            // Only the AdapterView type is needed here, since the listener needs nothing more from
            // the view.
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.listView));
            if (view != null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list's adapter must return String items, or this cast throws when an
                        // item is tapped.
                        SearchHistoryView_.this.onFieldClick(((String) parent.getAdapter().getItem(position)));
                    }
                });
            }
        }
    }

    @Override
    void refreshStatus() {
        // On the main thread the call runs inline; otherwise it is posted and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshStatus();
        } else {
            // Work from another thread is posted to the main-looper handler, so
            // super.refreshStatus always touches the views on the main thread.
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SearchHistoryView_.super.refreshStatus();
                }
            });
        }
    }

}
