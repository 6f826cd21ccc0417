/*
 * Per-mall totals row in the cart: product sum, delivery fee and grand total, each formatted with
 * separators and a currency suffix. bind keeps the container and activity so that the button click
 * can log an analytics event and open the product web detail screen for that mall's products. The
 * button area shows only when payReady is false.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.cart.MallCartContainer;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.ProductWebDetailActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_cart_mall_total)
public class CartMallTotalCell extends LinearLayout {

    /**
     * Shared by all instances. It groups digits by threes, so 1234567 prints as 1,234,567.
     */
    protected static DecimalFormat formatter = new DecimalFormat("#,###,###,###");

    @ViewById(R.id.productPriceTextView)
    protected TextView productPriceTextView;

    @ViewById(R.id.deliveryTextView)
    protected TextView deliveryTextView;

    @ViewById(R.id.totalPriceTextView)
    protected TextView totalPriceTextView;


    /**
     * Set by bind and read by onMoveToDetail, so the click handler needs a prior bind.
     */
    MallCartContainer item;
    Activity activity;

    @ViewById(R.id.buttonContainer)
    protected ViewGroup buttonContainer;

    public CartMallTotalCell(Context context) {
        super(context);
    }

    public void bind(MallCartContainer item, boolean payReady, Activity activity) {
        this.item = item;
        this.activity = activity;
        if (payReady == false) {
            buttonContainer.setVisibility(VISIBLE);
        } else {
            buttonContainer.setVisibility(GONE);
        }

        // Product sum, delivery fee and total are each read from the container as given, and none
        // are computed here.
        String productPriceString = formatter.format(item.getProductPrice());
        productPriceTextView.setText(productPriceString + getContext().getString(R.string.won));

        // Without a delivery option the fee text is cleared, as the layout leaves it, so no
        // previous bind's fee stays.
        if (item.getDeliveryOption() != null) {
            String delviveryPriceString = formatter.format(item.getDeliveryFee());
            deliveryTextView.setText(delviveryPriceString + getContext().getString(R.string.won));
        } else {
            deliveryTextView.setText("");
        }


        String totalPriceString = formatter.format(item.getTotalPrice());
        totalPriceTextView.setText(totalPriceString + getContext().getString(R.string.won));
    }

    /**
     * Logs the order event under the mall's name, then starts the detail screen with the mall's
     * product list passed as its items.
     */
    @Click(R.id.moveToHome)
    protected void onMoveToDetail() {
        GA.event(GAEventCategory.CartList, GAEventAction.Order, item.getMall().getMallName());
        ProductWebDetailActivity_.intent(activity).items(item.getProducts()).start();
    }


}
