/*
 * LinearLayout subclass tied to a home-screen layout by its annotation; it adds no behaviour, and
 * each constructor only passes its arguments to LinearLayout.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_home_mymall_item)
public class HomeMyMallItemView extends LinearLayout {

	public HomeMyMallItemView(Context context) {
		super(context);
	}

	public HomeMyMallItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeMyMallItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
