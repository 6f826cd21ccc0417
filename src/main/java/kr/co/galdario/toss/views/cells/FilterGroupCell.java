/*
 * Header row of an expandable filter group that shows the group's text and count, and an indicator
 * image that depends on whether the group is expanded.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.TreeModel;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_filter_group)
public class FilterGroupCell extends LinearLayout
{
	public FilterGroupCell(Context context) {
		super(context);
	}
	
	@ViewById(R.id.titleTextView)
	TextView titleTextView;
	
	@ViewById(R.id.countTextView)
	TextView countTextView;
	
	@ViewById(R.id.indcidatorImageView)
	ImageView indicatorImageView;
	
	public void bind(TreeModel item, boolean isExpanded) {
		titleTextView.setText(item.getText());
		countTextView.setText(item.getCount() + "");
		
		// Both branches set an image, so a recycled row never keeps the previous group's
		// indicator.
		if(isExpanded) {
			indicatorImageView.setImageResource(R.drawable.list_dropdown_off);
		} else {
			indicatorImageView.setImageResource(R.drawable.list_dropdown_on);
		}
	}
}
