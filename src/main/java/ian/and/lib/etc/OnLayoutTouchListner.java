/*
 * Swaps a view's background to one resource while it is pressed and back to another on release or
 * cancel, firing the subclass callback only on release.
 */
package ian.and.lib.etc;

import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("unused")
public abstract class OnLayoutTouchListner implements View.OnTouchListener {
    int downId, upId;

    public OnLayoutTouchListner(int onDownResId, int onUpResId) {
        downId = onDownResId;
        upId = onUpResId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int e = event.getAction();
        if (e == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(downId);

        } else if (e == MotionEvent.ACTION_UP) {
            v.setBackgroundResource(upId);
            onLayoutTouch(v);

        } else if(e == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundResource(upId);
        }

        // Every touch event is consumed, so after a down press the view keeps receiving the
        // matching up or cancel.
        return true;
    }

    public abstract void onLayoutTouch(View l);
}
