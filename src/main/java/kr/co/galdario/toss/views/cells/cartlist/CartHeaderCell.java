/*
 * Mall header row in the cart list, showing the mall name and, when the mall has a delivery
 * option, its free-delivery threshold.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Mall;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_cart_header)
public class CartHeaderCell extends LinearLayout {

    @ViewById(R.id.cartTopMallName)
    TextView cartTopMallName;
    @ViewById(R.id.cartTopMallDeliveryCondition)
    TextView cartTopMallDeliveryCondition;

    public CartHeaderCell(Context context) {
        super(context);
    }

    /**
     * A null mall hides the header, and a mall shows it again. A mall with no delivery option
     * clears the condition text.
     */
    public void bind(Mall item) {
        if(item==null){
            setVisibility(GONE);

        }else{
            setVisibility(VISIBLE);
            cartTopMallName.setText(item.getMallName());

            if(item.getDeliveryOption()==null) {
                cartTopMallDeliveryCondition.setText("");
            }else{
                cartTopMallDeliveryCondition.setText(setDeliveryConditionText(item.getDeliveryOption().getFreeLimit().intValue()));
            }

        }
    }

    /**
     * Builds the condition with a leading space, parentheses and no thousands separators, so 30000
     * gives " (30000원 이상 구매시 무료배송)". The threshold arrives after intValue on the free limit.
     */
    private String setDeliveryConditionText(int deliveryCondition) {
        String deliveryConditionText = " ("+deliveryCondition+"원 이상 구매시 무료배송)";
        return deliveryConditionText;
    }
}
