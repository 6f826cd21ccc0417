/*
 * Shows one mall's order totals, reusing the cart totals cell but with its own layout. bind keeps
 * the item and fragment, hides the inherited button row, and writes the product price, delivery
 * fee and total. Each amount is formatted by the inherited formatter and followed by the
 * currency-unit string.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.orders.OrderMallTotalInfoContainer;
import kr.co.galdario.toss.views.cells.cartlist.CartMallTotalCell;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.cell_order_mall_total)
public class OrderMallTotalCell extends CartMallTotalCell {

    OrderMallTotalInfoContainer item;
    Fragment frag;

    public OrderMallTotalCell(Context context) {
        super(context);
    }

    public void bind(OrderMallTotalInfoContainer item, Fragment frag) {

        this.item = item;
        this.frag = frag;
        // The row is hidden on every bind, and nothing in this class shows it again.
        buttonContainer.setVisibility(View.GONE);

        productPriceTextView.setText(formatter.format(item.getProductPrice()) + getContext().getString(R.string.won));
        deliveryTextView.setText(formatter.format(item.getDeliveryFee()) + getContext().getString(R.string.won));
        totalPriceTextView.setText(formatter.format(item.getTotalPrice()) + getContext().getString(R.string.won));
    }
}
