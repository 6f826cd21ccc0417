/*
 * Cart row that shows an item's text and total price and lets the user change the quantity with a
 * 1–9 spinner or delete the item. bind stores the CartItem, presets the spinner, then attaches a
 * listener that writes the picked quantity back to the item, calls onEdit and redraws the row. The
 * delete button calls onDelete. Saving either change is left to the callback.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.cart.CartItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_editable_cart_item)
public class EditableCartItemCell extends LinearLayout
{
	public EditableCartItemCell(Context context) {
		super(context);
	}
	
	public EditableCartItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EditableCartItemCell(Context context, AttributeSet attrs, int default_style) {
		super(context, attrs,default_style);
	}

	/**
	 * Groups thousands with commas, e.g. 1234567 becomes "1,234,567"; one instance serves every
	 * row.
	 */
	protected static DecimalFormat formatter = new DecimalFormat("#,###,###,###");
	static final List<String> quntityItems = new ArrayList<String>();
	static {
		// Entries "1" to "9", so spinner position p stands for quantity p+1.
		for(int i = 1; i <= 9; i++) {
			quntityItems.add("" + i);
		}
	}

	@ViewById(R.id.textView)
	TextView textView;
	
	@ViewById(R.id.priceTextView)
	TextView priceTextView;
	
	@ViewById(R.id.quantitySpinner)
	Spinner quantitySpinner;
	
	/**
	 * Built during field initialization, which runs after the LinearLayout constructor has set the
	 * context that getContext returns.
	 */
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, R.id.TextView, quntityItems);
		
	CartItem item;
	
	public interface EditableCartItemCellCallback {
		public void onEdit(CartItem item);
		public void onDelete(CartItem item);
	}

	public void bind(final CartItem item, final EditableCartItemCellCallback callback) {
		this.item = item;
    	
		quantitySpinner.setAdapter(adapter);
		
    	quantitySpinner.setOnItemSelectedListener(null);
		// Quantity 3 selects position 2; the spinner only holds quantities 1 to 9.
		quantitySpinner.setSelection(item.getQuantity()-1);

		quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 
            // the first callback comes from the initial selection, not from the user
            int i = 0;
           
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// The counter belongs to this listener, and each bind installs a new listener, so
            	// one event is skipped after every bind.
            	i ++;
            	if(i != 1) {

            		// Position 4 is stored as quantity 5.
            		item.setQuantity(position + 1);
                    callback.onEdit(item);
                    
					refreshInfo();
					
            	}

            }
 
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        findViewById(R.id.delBtn).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onDelete(item);
            }
        });
		refreshInfo();		
	}
	
	/**
	 * Works through the spinner, so the listener from bind treats this as an edit once its first
	 * event has passed.
	 */
	public void setQuantity(int quantity) {
		quantitySpinner.setSelection(quantity - 1);
	}
	
	/**
	 * Needs item from bind. A total of 15000 is shown as "15,000" followed by the won string.
	 */
	void refreshInfo() {
		textView.setText(item.toCartText());
		String moneyString = formatter.format(item.getTotalPrice());
		priceTextView.setText(moneyString + getContext().getString(R.string.won));
	}
}
