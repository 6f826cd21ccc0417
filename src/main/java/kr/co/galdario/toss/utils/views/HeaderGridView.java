package kr.co.galdario.toss.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of CategorySearchView's layout; a plain GridView.
 */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
