/*
 * Row of an order list that shows the name of one mall, taken from an OrderMall in bind.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.orders.OrderMall;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_order_mall)
public class OrderMallCell extends LinearLayout {
	public OrderMallCell(Context context) {
		super(context);
	}

	public OrderMallCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderMallCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@ViewById TextView mallNameTextView;

	/**
	 * mallNameTextView is set only after the layout is inflated, so bind must follow
	 * onFinishInflate.
	 */
	public void bind(OrderMall mall){
		mallNameTextView.setText(mall.getMallName());
	}
}
