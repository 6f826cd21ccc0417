/*
 * Product row inside an order that shows the ordered item's image, name and price and hides the
 * category label.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.orders.OrderItem;
import kr.co.galdario.toss.views.cells.ProductCell;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_order_item)
public class OrderItemCell extends ProductCell {
	public OrderItemCell(Context context) {
		super(context);
	}

	@ViewById LinearLayout optionContainer;

	TossNavigationActivity activity;

	public void bind(OrderItem item, TossNavigationActivity activity){
		this.activity = activity;
		// The launcher icon is set first so a reused cell stops showing the previous item's
		// picture while ImageLoader fetches the new one.
		imageView.setImageResource(R.drawable.ic_launcher);
		ImageLoader.getInstance().displayImage(item.getProductImg(), imageView);

		nameTextView.setText(item.getProductName());
		bindPrice(item.getProductPrice());

		categoryTextView.setVisibility(View.GONE);
	}
}
