/*
 * Checkbox row for one filter option whose check state and click handler come from the caller; the
 * count argument is accepted but not used.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_filter_child)
public class FilterChildCell extends LinearLayout
{
	public FilterChildCell(Context context) {
		super(context);
	}

	@ViewById(R.id.titleCheckBox)
	CheckBox titleCheckbox;
	
	@ViewById(R.id.countTextView)
	TextView countTextView;

	public void bind(String title, Integer count, boolean isSelected, View.OnClickListener onClickListener) {
		titleCheckbox.setChecked(isSelected);
		// This is a click listener, not a check-change listener, so the setChecked call above does
		// not trigger it.
		titleCheckbox.setOnClickListener(onClickListener);
		titleCheckbox.setText(title);

		// the count is not shown
		countTextView.setVisibility(View.GONE);
	}
}
