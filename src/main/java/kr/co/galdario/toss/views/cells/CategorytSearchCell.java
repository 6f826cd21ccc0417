/*
 * List row that puts one category search string in titleTextView; bind works only once the layout
 * has been inflated into that field.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_category_search)
public class CategorytSearchCell extends LinearLayout
{
	public CategorytSearchCell(Context context) {
		super(context);
	}
	
	@ViewById(R.id.titleTextView)
	TextView titleTextView;

	public void bind(String item) {
		titleTextView.setText(item);
	}
}
