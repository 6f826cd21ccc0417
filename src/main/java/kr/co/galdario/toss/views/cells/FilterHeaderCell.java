/*
 * Section header row in the filter list that puts a string from the caller into titleTextView once
 * the layout has been inflated.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_filter_header)
public class FilterHeaderCell extends LinearLayout
{
	public FilterHeaderCell(Context context) {
		super(context);
	}
	
	@ViewById(R.id.titleTextView)
	TextView titleTextView;

	public void bind(String item) {
		titleTextView.setText(item);
	}
}
