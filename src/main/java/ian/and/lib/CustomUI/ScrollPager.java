/*
 * Turns a horizontal scroll view into a pager. When the finger lifts, it snaps the scroll position
 * to the page whose span holds the viewport centre and reports that page to a listener. A page is
 * one viewport width, counted from the content's left padding. Targets are clamped between that
 * padding and the last full viewport. The animation runs through a Scroller with an overshoot
 * curve, stepped by a runnable that is reposted on the view each frame. Any new touch stops the
 * animation and drops the pending runnable.
 */
package ian.and.lib.CustomUI;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

public class ScrollPager implements View.OnTouchListener {

    private Runnable task;
    private Scroller scroller;
    private HorizontalScrollView mScrollView;
    private ViewGroup mContentView;
    private ScrollPageable target;

    public ScrollPager(ScrollPageable target, HorizontalScrollView aScrollView, ViewGroup aContentView) {
        this.target = target;
        this.mScrollView = aScrollView;
        this.mContentView = aContentView;
        scroller = new Scroller(this.mScrollView.getContext(), new OvershootInterpolator());

        task = new Runnable() {
            @Override
            public void run() {
                // step the scroll animation and repost until it finishes
                scroller.computeScrollOffset();
                mScrollView.scrollTo(scroller.getCurrX(), 0);
                if (!scroller.isFinished()) {
                    mScrollView.post(this);
                }
            }
        };
    }

    public void SetPage(int index) {
        int displayWidth = mScrollView.getWidth();
        int contentLeft = mContentView.getPaddingLeft();
        int contentright = mContentView.getWidth() - mContentView.getPaddingRight();
        int lastPageTop = contentright - displayWidth;
        int currScrollX = mScrollView.getScrollX();

        int nextPageTop = contentLeft + (index * displayWidth);
        // Clamps the target to the range from contentLeft to lastPageTop. For example, width 300,
        // padding 0 and content 1000 give lastPageTop 700, so index 3 (900) stops at 700. The snap
        // lasts 500 ms.
        scroller.startScroll(currScrollX, 0, Math.max(Math.min(lastPageTop, nextPageTop), contentLeft) - currScrollX, 500);
        mScrollView.post(task);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Any touch stops a running snap so the finger takes control at once. Removing the
        // callback keeps a queued step from scrolling the view back.
        scroller.forceFinished(true);
        this.mScrollView.removeCallbacks(task);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            int displayWidth = mScrollView.getWidth();
            int contentLeft = mContentView.getPaddingLeft();
            int contentright = mContentView.getWidth() - mContentView.getPaddingRight();
            int lastPageTop = contentright - displayWidth;
            int currScrollX = mScrollView.getScrollX();
            // The x of the viewport centre. For example, scrollX 250 with width 300 gives 400,
            // which is page 1.
            int currScrollMiddleX = currScrollX + displayWidth / 2;
            // Subtracting the padding first makes page 0 start at the content edge rather than at
            // x 0.
            currScrollMiddleX -= contentLeft;
            int currPage = currScrollMiddleX / displayWidth;
            int nextPage = currPage;

            int nextPageTop = contentLeft + (nextPage * displayWidth);
            scroller.startScroll(currScrollX, 0, Math.max(Math.min(lastPageTop, nextPageTop), contentLeft) - currScrollX, 500);
            mScrollView.post(task);

            // The listener gets the page computed from the centre, even when the clamp stops the
            // scroll short of that page's start.
            if (target != null)
                target.OnPageChanged(currPage);

            // Consuming the release keeps the scroll view's own handling of the release from
            // running, so no fling competes with the snap.
            return true;
        }

        // Returning false for other actions lets the scroll view handle dragging itself.
        return false;
    }

}
