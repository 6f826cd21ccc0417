/*
 * Measures an ImageView whose width comes from the parent. It defers to ImageView's own measuring
 * when forceResize is set, when there is no drawable or intrinsic size, or when the width spec is
 * UNSPECIFIED.
 */
package ian.and.lib.CustomUI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unless a forced size is set, the height follows the width at the drawable's aspect ratio.
 */
public class ResizableImageView extends ImageView {
    boolean forceResize = false;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceResize(boolean forceResize) {
        this.forceResize = forceResize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (forceResize || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 300 and a 400×200 drawable give 300 * 200 / 400 = 150, with integer
        // division rounding down. heightMeasureSpec is ignored on this path.
        int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
