/*
 * Header row of an order that shows its id and its order date.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.orders.Order;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_order_header)
public class OrderHeaderCell extends LinearLayout {
	public OrderHeaderCell(Context context) {
		super(context);
	}

	public OrderHeaderCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderHeaderCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@ViewById(R.id.orderTextView)
	TextView orderIdTextView;
	@ViewById(R.id.dateTextView)
	TextView orderDateTextView;

	/**
	 * One formatter is shared by all header cells, and bind resets its zone to UTC before every
	 * use. A date is therefore printed as its UTC calendar day, so an instant late in the UTC day
	 * keeps that day even on a device whose local day has already moved on.
	 */
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	public void bind(Order item){
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		orderDateTextView.setText(df.format(item.getOrderDatetime()));
		// Appending an empty string makes the argument a String, whatever type the id has.
		orderIdTextView.setText(item.getId() +"");
	}
}
