/*
 * A horizontal scroll view that passes each touch event reaching its onTouchEvent to an optional
 * listener before its normal scrolling. Outside code can watch gestures this way without taking
 * them over.
 */
package ian.and.lib.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class THorizentalScrollView extends HorizontalScrollView {

    onScrollViewTouchListner osvtl;
    public THorizentalScrollView(Context context) {
        super(context);
    }

    public THorizentalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public THorizentalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener only observes; it has no way to stop the event from reaching the default
        // handling below.
        if(osvtl!=null)
            osvtl.onTouch(ev);
        return super.onTouchEvent(ev);
    }

    public void setOnScrollViewTouchListner(onScrollViewTouchListner listner){
        osvtl=listner;
        // Clears any disallow-intercept request, which the call also passes up to the parent, so
        // parents may intercept touches again.
        requestDisallowInterceptTouchEvent(false);
    }

    public static interface onScrollViewTouchListner{
        public void onTouch(MotionEvent ev);
    }
}
