/*
 * Keeps a contiguous run of attached cells in which child i shows adapter position firstPosition +
 * i, and moves that run sideways. onLayout rebuilds the run from one cell when dataChanged is set.
 * Otherwise it remeasures the cells and lines them up from the first one's left edge, then calls
 * move(0). move shifts the cells, lets fill add cells at either open edge, uses endShift to pull
 * the row back against its ends, and hands cells that left the view to recycled, which addChild
 * polls for the adapter's convertView. Touch events go to a GestureDetector: drags call move
 * directly, and flings drive a Scroller stepped by flingRunnable.
 */
package ian.and.lib.CustomUI;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Lays the adapter's items out in one row and scrolls them sideways. Only the visible cells are
 * attached; cells that leave the view are handed back to the adapter as convertView. A tap calls
 * performItemClick with the adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    ListAdapter adapter;
    /**
     * Adapter position of child 0. Every add or removal at the front changes it by one, so the
     * child index plus this value is always the cell's position.
     */
    int firstPosition = 0;
    /**
     * When set, the next onLayout recycles every child and rebuilds from firstPosition.
     */
    boolean dataChanged = false;
    /**
     * Cells taken out of the view are reused first-in first-out as convertView. An empty queue
     * polls null, and the adapter then makes a new view.
     */
    Queue<View> recycled = new LinkedList<View>();
    GestureDetector gestureDetector;
    Scroller scroller;
    /**
     * The Scroller's x at the previous fling step, so each step moves by the difference.
     */
    int lastFlingX;

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        // Field initializers, gestureListener among them, run before the constructor bodies call
        // init, so the detector gets a non-null listener.
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, this resets the position. onChanged keeps it, and onLayout clamps
            // it to the new count.
            firstPosition = 0;
            dataChanged = true;
            requestLayout();
        }
    };

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(dataObserver);
        removeAllViewsInLayout();
        // Views made by the old adapter must not reach the new one as convertView.
        recycled.clear();
        firstPosition = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Shows the given position first, as far as the row's end allows.
     */
    @Override
    public void setSelection(int position) {
        firstPosition = Math.max(position, 0);
        // With no children left, onLayout starts the chosen cell at x = 0 instead of at the old
        // scroll offset.
        removeAllViewsInLayout();
        dataChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the row is as tall as its first cell.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Uses the first attached cell, or asks the adapter for position 0 with a recycled
            // view when nothing is attached yet.
            View child = getChildCount() > 0 ? getChildAt(0) : adapter.getView(0, recycled.poll(), this);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A cell made only for measuring goes to the queue, so the next addChild reuses it.
            if (getChildCount() == 0)
                recycled.offer(child);
            // Example: a 60 px cell with 8 px top and bottom padding gives 76, and under AT_MOST
            // 70 the row is 70.
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (adapter == null)
            return;

        // Read before any rebuild, so a data change keeps the current scroll offset of the first
        // cell.
        int x = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        if (dataChanged) {
            dataChanged = false;
            while (getChildCount() > 0)
                recycle(getChildAt(0));
            int count = adapter.getCount();
            if (count == 0) {
                firstPosition = 0;
                return;
            }
            firstPosition = Math.min(firstPosition, count - 1);
            // Only one cell is added here; move(0) below fills the rest and clamps the row to its
            // ends.
            addChild(firstPosition, -1);
        }
        // Cells may have changed size, so each is measured again and placed after the one before.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, contentHeightSpec());
            layoutChild(child, x);
            x += child.getMeasuredWidth();
        }
        move(0);
    }

    /**
     * Moves the content dx pixels to the left (right for negative dx), filling in cells that come
     * into view. Returns true when an end of the row stopped the move.
     */
    boolean move(int dx) {
        if (getChildCount() == 0)
            return false;
        // Positive dx moves cells left, which is what a finger dragging left gives in onScroll.
        offsetChildren(-dx);
        fill();
        int shift = endShift();
        boolean stopped = shift != 0;
        // Each shift can open a gap on the other side, so fill runs again until no end needs
        // correcting. stopped records that any correction happened.
        while (shift != 0) {
            offsetChildren(shift);
            fill();
            shift = endShift();
        }
        // Cells are dropped only after clamping, so a cell pulled back into view is not recycled
        // first.
        removeOffscreen();
        invalidate();
        return stopped;
    }

    private void fill() {
        int count = adapter.getCount();
        // Needs at least one child. move checks this, and removeOffscreen always leaves one.
        int right = getChildAt(getChildCount() - 1).getRight();
        while (right < getWidth() && firstPosition + getChildCount() < count) {
            View child = addChild(firstPosition + getChildCount(), -1);
            layoutChild(child, right);
            right += child.getMeasuredWidth();
        }
        int left = getChildAt(0).getLeft();
        // addChild measures the prepended cell first, so its left edge can be found by subtracting
        // its width.
        while (left > 0 && firstPosition > 0) {
            firstPosition--;
            // Index 0 keeps the child order the same as the position order.
            View child = addChild(firstPosition, 0);
            left -= child.getMeasuredWidth();
            layoutChild(child, left);
        }
    }

    /**
     * The shift that closes a gap at the row's start or end; the start wins.
     */
    private int endShift() {
        int n = getChildCount();
        int left = getChildAt(0).getLeft();
        int right = getChildAt(n - 1).getRight();
        int shift = 0;
        if (firstPosition + n == adapter.getCount() && right < getWidth())
            shift = getWidth() - right;
        // Example: at position 0 with left -20 and the last cell's right at 900 in a 1000 px view,
        // the end asks for +100. But left + 100 > 0, so the shift becomes +20 and the row starts
        // flush left.
        if (firstPosition == 0 && left + shift > 0)
            shift = -left;
        return shift;
    }

    private void removeOffscreen() {
        // At least one cell is kept, since fill and endShift read the first and last child. Each
        // removal at the front advances firstPosition.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
            recycle(getChildAt(0));
            firstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth())
            recycle(getChildAt(getChildCount() - 1));
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).offsetLeftAndRight(dx);
    }

    private View addChild(int position, int index) {
        View child = adapter.getView(position, recycled.poll(), this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null)
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // preventRequestLayout true keeps an add made during layout from scheduling another layout
        // pass.
        addViewInLayout(child, index, lp, true);
        // The cell is measured at once because fill needs its width before placing it.
        measureChild(child, contentHeightSpec());
        return child;
    }

    private void recycle(View child) {
        removeViewInLayout(child);
        recycled.offer(child);
    }

    private int contentHeightSpec() {
        // Example: a view 100 px high with 10 px top and bottom padding gives EXACTLY 80. The
        // floor of 0 covers padding larger than the view.
        return MeasureSpec.makeMeasureSpec(Math.max(getHeight() - getPaddingTop() - getPaddingBottom(), 0), MeasureSpec.EXACTLY);
    }

    private void measureChild(View child, int parentHeightSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null)
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The width is unbounded, so a WRAP_CONTENT cell takes its natural width. Padding is
        // passed as 0 because contentHeightSpec already excludes it.
        int widthSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
        int heightSpec = ViewGroup.getChildMeasureSpec(parentHeightSpec, 0, lp.height);
        child.measure(widthSpec, heightSpec);
    }

    private void layoutChild(View child, int left) {
        // Cells are top-aligned under the top padding; no horizontal padding is applied.
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event, including those a child consumed, so a drag that starts
        // on a clickable cell still scrolls.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                // computeScrollOffset returns false once the scroller is done, which ends the
                // reposting. Hitting a row end forces the scroller to finish.
                if (move(x - lastFlingX))
                    scroller.forceFinished(true);
                lastFlingX = x;
                post(this);
            }
        }
    };

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling. Returning true lets the detector report the scroll or
            // fling that follows.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps a parent from taking over the gesture once a horizontal drag has started.
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
            move((int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastFlingX = 0;
            // The velocity is negated, so a leftward swipe (negative velocityX) gives a growing x
            // and positive move steps. The wide bounds leave stopping to the row ends checked in
            // move.
            scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
            post(flingRunnable);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(rect);
                // Hit rects are in this view's coordinates, the same as the event's.
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    int position = firstPosition + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    };
}
