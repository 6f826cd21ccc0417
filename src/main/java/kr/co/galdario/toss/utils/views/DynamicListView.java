package kr.co.galdario.toss.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose adapter can swap two rows (DragAdapter).
 */
public class DynamicListView extends ListView {

    public interface Draggable {
        void swapElements(int indexOne, int indexTwo);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
