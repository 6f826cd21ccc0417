/*
 * Inflates the annotated layout into HomeMyMallItemView. Each constructor calls init_, and each
 * static build method creates an instance and calls onFinishInflate at once, since a view made in
 * code does not get that callback from a layout inflater. onFinishInflate adds the layout as
 * children of this view only on its first run, then tells its notifier that views changed, and
 * finally runs the LinearLayout callback.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.util.AttributeSet;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeMyMallItemView_ extends HomeMyMallItemView
    implements HasViews
{

    /**
     * Keeps the layout from being added a second time if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeMyMallItemView_(Context context) {
        super(context);
        init_();
    }

    public HomeMyMallItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HomeMyMallItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static HomeMyMallItemView build(Context context) {
        HomeMyMallItemView_ instance = new HomeMyMallItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_home_mymall_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in and straight back out; nothing registers between the two
        // calls, so the shared notifier ends as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HomeMyMallItemView build(Context context, AttributeSet attrs, int defStyle) {
        HomeMyMallItemView_ instance = new HomeMyMallItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static HomeMyMallItemView build(Context context, AttributeSet attrs) {
        HomeMyMallItemView_ instance = new HomeMyMallItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
