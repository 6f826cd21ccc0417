/*
 * Search history row that shows a past query next to a delete button.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_search_history)
public class HistoryCell extends LinearLayout
{
	@ViewById(R.id.titleTextView)
	TextView titleTextView;
	
	@ViewById(R.id.deleteBtn)
	ImageButton deleteBtn;
	
	public HistoryCell(Context context) {
		super(context);
	}
	
	public void bind(String item, View.OnClickListener listener){
		titleTextView.setText(item);
		// The caller supplies the listener, so it decides which entry gets removed; each bind
		// replaces the listener of a recycled row.
		deleteBtn.setOnClickListener(listener);
	}
}
