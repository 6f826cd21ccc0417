/*
 * List row for a category search result that writes its name, count and a resource suffix into one
 * title line.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Category;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_category_search_result)
public class CategorytSearchResultCell extends LinearLayout
{
	public CategorytSearchResultCell(Context context) {
		super(context);
	}
	
	@ViewById(R.id.titleTextView)
	TextView titleTextView;
	
	@ViewById(R.id.countTextView)
	TextView countTextView;
	
	public void bind(Category item) {
		// Example: name "Shoes" and count 12 give "Shoes 12" followed by the itemFound string;
		// countTextView is left as it is.
		titleTextView.setText(item.getName() + " " + item.getCount() + getContext().getString(R.string.itemFound));
	}
}
