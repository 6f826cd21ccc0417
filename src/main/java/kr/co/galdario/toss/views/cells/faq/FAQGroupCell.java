/*
 * Question row that inflates cell_faq_group and shows one string in its text view.
 */
package kr.co.galdario.toss.views.cells.faq;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_faq_group)
public class FAQGroupCell extends LinearLayout {
	public FAQGroupCell(Context context) {
		super(context);
	}

	@ViewById(R.id.textView)
	TextView textView;

	/**
	 * textView is filled only after inflation, so calling bind earlier fails on a null view.
	 */
	public void bind(String content){
		textView.setText(content);
	}
}
