/*
 * Top row of the cart list with the selected-item count and a select-all checkbox. Toggling the
 * box writes the new state to the CartTop item and to the cart flag of each product in the
 * pay-ready malls. The total container then recomputes, and the adapter redraws its rows and its
 * bottom total. The count text shows the number and its unit in the main color and bold.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.cart.CartTop;
import kr.co.galdario.toss.models.cart.MallCartContainer;
import kr.co.galdario.toss.models.cart.TotalCartContainer;
import kr.co.galdario.toss.views.orders.CartListFragment;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_cart_top)
public class CartTopCell extends LinearLayout {

    @ViewById(R.id.cartTotalNumberTextView)
    TextView cartTotalNumberTextView;
    @ViewById(R.id.cartSelectAllBtn)
    CheckBox cartSelectAllBtn;

    public CartTopCell(Context context) {
        super(context);
    }


    /**
     * List header with the selected count and a select-all checkbox. A toggle sets every product
     * of the pay-ready malls to the new state, recomputes totals, then redraws the list and the
     * bottom panel.
     */
    public void bind(final CartTop item, final TotalCartContainer totalCartContainer, final CartListFragment.CartListAdapter adapter) {
        // The count shown comes from the CartTop item, not from the products.
        setTopTitleText(item.getTotal());

        // The previous bind's listener is taken off first, so setting the state toggles nothing.
        cartSelectAllBtn.setOnCheckedChangeListener(null);
        cartSelectAllBtn.setChecked(item.isChecked());
        cartSelectAllBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only malls from getTossPayReadyMalls are walked, and products in any other mall
                // keep their flag. Each mall's products are found through the sum map keyed by
                // mall id.
                if (isChecked) {
                    item.setChecked(true);
                    System.out.println("isChecked");

                    for (Mall mall : totalCartContainer.getTossPayReadyMalls()) {
                        MallCartContainer mallCartContainer = totalCartContainer.getSumMap().get(mall.getId());
                        for (Product product : mallCartContainer.getProducts()) {
                            product.setCartChecked(true);
                        }
                    }

                } else {
                    // Clearing mirrors the checked branch over the same malls, setting every
                    // product's flag to false.
                    item.setChecked(false);
                    System.out.println("isNotChecked");
                    for (Mall mall : totalCartContainer.getTossPayReadyMalls()) {
                        MallCartContainer mallCartContainer = totalCartContainer.getSumMap().get(mall.getId());
                        for (Product product : mallCartContainer.getProducts()) {
                            product.setCartChecked(false);
                        }
                    }
                }
                // Totals are recomputed before notifyDataSetChanged, so the redrawn cells and the
                // bottom panel read the updated numbers.
                totalCartContainer.refreshInfo();
                adapter.notifyDataSetChanged();
                adapter.bindTotal();
            }
        });


    }

    /**
     * Styles the span from the end of the "총 " prefix to the end of the count unit. For num 3, "총
     * 3개" has length 4, so characters 2 and 3 (the digit and 개) are styled. For num 12 the span
     * runs from 2 to 5.
     */
    public void setTopTitleText(Integer num) {
        String originText = "총 " + num + "개의 상품이 선택되었습니다.";

        String highlight = "총 ";
        String highlight2 = "총 " + num + "개";

        int startIDX = highlight.length();
        int endIDX = highlight2.length();

        SpannableString styleText = new SpannableString(originText);
        styleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)), startIDX, endIDX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styleText.setSpan(new StyleSpan(Typeface.BOLD), startIDX, endIDX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cartTotalNumberTextView.setText(styleText);

    }


}
