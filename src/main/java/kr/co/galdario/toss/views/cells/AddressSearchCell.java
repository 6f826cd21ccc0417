/*
 * Row view for address search results: a generated subclass inflates cell_address_search and
 * assigns both TextView fields, and bind then shows the Address code in one and its search text in
 * the other. bind needs that inflated instance, because the fields stay null until then.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Address;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_address_search)
public class AddressSearchCell extends LinearLayout
{
	public AddressSearchCell(Context context) {
		super(context);
	}

	public AddressSearchCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressSearchCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@ViewById
	TextView addressTextView;
	
	@ViewById
	TextView codeTextView;
	
	public void bind(Address address) {
		codeTextView.setText(address.getCode());
		addressTextView.setText(address.getSearchText());
	}
}
