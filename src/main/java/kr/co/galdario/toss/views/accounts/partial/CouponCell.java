/*
 * Shows one coupon in a row inflated from cell_coupon. bind copies the coupon's name, condition
 * and due date into the text views, then setClosable switches the row between its usable look and
 * a greyed look that has a close button. Pressing that button hides the whole row. The view fields
 * must be bound before bind is called, or bind throws a NullPointerException.
 */
package kr.co.galdario.toss.views.accounts.partial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Coupon;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_coupon)
public class CouponCell extends LinearLayout {
    @ViewById(R.id.couponName)
    TextView couponName;
    @ViewById(R.id.couponCondition)
    TextView couponCondition;
    @ViewById(R.id.couponDiscount)
    TextView couponDiscount;
    @ViewById(R.id.couponDueDate)
    TextView couponDueDate;
    @ViewById(R.id.couponCloseBtn)
    ImageButton couponCLoseBtn;

    public CouponCell(Context context) {
        super(context);
    }

    public CouponCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Coupon.CouponItem item) {
        couponName.setText(item.getName());
        couponCondition.setText(item.getCondition());
        couponDueDate.setText(item.getDueDate());
        setClosable(item);
    }

    /**
     * Usable coupons hide the close button. Unusable ones show it and paint all four text views,
     * the discount included, in inactiveTextColor.
     */
    private void setClosable(Coupon.CouponItem couponItem) {
        if(couponItem.isUsable()) {
            couponCLoseBtn.setVisibility(GONE);
        } else { // Disabled
            couponCLoseBtn.setVisibility(VISIBLE);
            couponName.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.inactiveTextColor)));
            couponCondition.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.inactiveTextColor)));
            couponDueDate.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.inactiveTextColor)));
            couponDiscount.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.inactiveTextColor)));
        }
    }

    /**
     * GONE rather than INVISIBLE, so the row stops taking space and the layout closes up around
     * it; the coupon data itself is untouched.
     */
    @Click(R.id.couponCloseBtn)
    public void onClick() {
        this.setVisibility(GONE);
    }
}
