/*
 * Footer row of an order that shows the order's total price and payment info, plus a bank deposit
 * panel only for unpaid deposit orders. bind writes its fields on each call and sets the panel's
 * visibility in both branches, so a reused cell never keeps a previous order's bank details
 * visible.
 */
package kr.co.galdario.toss.views.cells.orderlist;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.enums.OrderStatus;
import kr.co.galdario.toss.models.orders.Order;
import kr.co.galdario.toss.models.orders.OrderFooterInfoContainer;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_order_footer)
public class OrderFooterCell extends LinearLayout {
	public OrderFooterCell(Context context) {
		super(context);
	}

	@ViewById TextView totalPriceTextView;
	@ViewById TextView payInfoTextView;

	@ViewById(R.id.ownerTextView) TextView ownerTextView;
	@ViewById(R.id.accountNumberTextView) TextView accountNumberTextView;
	@ViewById(R.id.bankNameTextView) TextView bankNameTextView;
	@ViewById(R.id.depositContainer) LinearLayout depositContainer;

	protected static DecimalFormat formatter = new DecimalFormat("#,###,###,###");
	public void bind(OrderFooterInfoContainer item){
		totalPriceTextView.setText(formatter.format(item.getTotalPrice()) + getContext().getString(R.string.won));
		payInfoTextView.setText(item.getPayInfo());

		Order order = item.getOrder();
		// All three conditions must hold: a deposit-type order whose status is wait and which
		// carries bank info. Any other order hides the panel.
		if (order.isDepositTypeOrder() && order.getStatus() == OrderStatus.wait && order.getBankInfo() != null){
			depositContainer.setVisibility(View.VISIBLE);
			Order.BankInfo info = order.getBankInfo();
			bankNameTextView.setText(info.getBankName());
			accountNumberTextView.setText(info.getAccountNumber());
			ownerTextView.setText(info.getOwner());
		}else {
			depositContainer.setVisibility(View.GONE);
		}
	}
}
