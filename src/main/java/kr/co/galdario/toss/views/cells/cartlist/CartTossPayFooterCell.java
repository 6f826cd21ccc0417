/*
 * Footer row of the cart list that shows the mall count, the total delivery fee and the total
 * price of a cart, and starts payment from its pay button. bind stores the cart and the host
 * fragment and fills the three text views. payBtnClick later reads both, so bind must run before
 * the button is pressed. A non-zero total logs an analytics event that describes every cart item,
 * then opens the payment input screen with the same cart container.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.models.cart.TotalCartContainer;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.PaymentInfoInputActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_cart_tosspay_footer)
public class CartTossPayFooterCell extends LinearLayout {
	public CartTossPayFooterCell(Context context) {
		super(context);
	}
	public CartTossPayFooterCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CartTossPayFooterCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@ViewById(R.id.totalDeliveryFeeTextView) TextView totalDeliveryFeeTextView;
	@ViewById(R.id.mallCountTextView) TextView mallCountTextView;
	@ViewById(R.id.totalPriceTextView) TextView totalPriceTextView;

	/**
	 * Shared grouping format with no fraction digits, so 1234567 becomes "1,234,567". The currency
	 * string from resources is appended after it.
	 */
	protected static DecimalFormat formatter = new DecimalFormat("#,###,###,###");

	TotalCartContainer item;
	Fragment fragment;

	public void bind(TotalCartContainer item, Fragment fragment){
		this.item = item;
		this.fragment = fragment;

		mallCountTextView.setText(item.getMallCount() + getContext().getString(R.string.itemCount));
		totalDeliveryFeeTextView.setText(formatter.format(item.getTotalDeliveryFee()) + getContext().getString(R.string.won));
		totalPriceTextView.setText(formatter.format(item.getTotalPrice()) + getContext().getString(R.string.won));
	}

	@Click(R.id.payBtn)
	public void payBtnClick(){
		// A zero total blocks payment and shows a short toast asking the user to choose a product
		// option or quantity.
		if (item.getTotalPrice() == 0){
			Toast.makeText(getContext(), "상품의 옵션 또는 수량을 선택해주세요", Toast.LENGTH_SHORT).show();
		}else {
			// Items are joined with commas, and each item's id, detail link and analytics text are
			// joined with ^. Two items give "id^link^text,id^link^text".
			StringBuilder sb = new StringBuilder();
			for (CartItem cartItem : item.buildList()){
				if (sb.length() != 0){
					sb.append(",");
				}
				sb.append(cartItem.getProduct().getId());
				sb.append("^");
				sb.append(cartItem.getProduct().getProductDetailLink());
				sb.append("^");
				sb.append(cartItem.toGACartText());;
			}

			GA.event(GAEventCategory.CartList, GAEventAction.TOSSPay, sb.toString());

			// The fragment, not its activity, starts the screen, so request code 100 returns to
			// that fragment's result handler.
			PaymentInfoInputActivity_.intent(fragment).totalCartContainer(item).startForResult(100);
		}
	}
}
