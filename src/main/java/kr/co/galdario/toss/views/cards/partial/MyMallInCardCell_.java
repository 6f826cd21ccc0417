/*
 * Subclass of MyMallInCardCell that inflates cell_card_mymall into itself and fills the annotated
 * view fields. A constructor registers this instance on its own notifier. onFinishInflate then
 * inflates the layout once and notifies, which calls onViewChanged to look up each view by id. The
 * view fields are null until that has run, so a cell made in code must come from build rather than
 * a bare constructor.
 */
package kr.co.galdario.toss.views.cards.partial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyMallInCardCell_
    extends MyMallInCardCell
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MyMallInCardCell_(Context context) {
        super(context);
        init_();
    }

    public MyMallInCardCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MyMallInCardCell build(Context context) {
        MyMallInCardCell_ instance = new MyMallInCardCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag turns a second call, whether from build or from XML inflation, into a no-op
        // apart from the super call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_card_mymall, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier only long enough to register the listener, then
        // restores the previous one so other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MyMallInCardCell build(Context context, AttributeSet attrs) {
        MyMallInCardCell_ instance = new MyMallInCardCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myMallNewCountView = ((TextView) hasViews.findViewById(R.id.myMallNewCountView));
        myMallAddBtnInnerVerticalLine = ((TextView) hasViews.findViewById(R.id.myMallAddBtnInnerVerticalLine));
        mallNameTextView = ((TextView) hasViews.findViewById(R.id.mallNameTextView));
        myMallAddBtn = ((FrameLayout) hasViews.findViewById(R.id.myMallAddBtn));
        myMallOn = ((FrameLayout) hasViews.findViewById(R.id.myMallOn));
        myMallOff = ((FrameLayout) hasViews.findViewById(R.id.myMallOff));
        myMallOnInnerVerticalLine = ((TextView) hasViews.findViewById(R.id.myMallOnInnerVerticalLine));
    }

}
