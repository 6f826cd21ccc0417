/*
 * Tab header with a title and a selection mark. The owner calls bind for the title and one of the
 * two state methods to switch the look.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_cart_tab)
public class CartTabCell extends LinearLayout {

    @ViewById(R.id.cartTabMark)
    ImageView cartTabMark ;
    @ViewById(R.id.cartTabTitle)
    TextView cartTabTitle ;

    public CartTabCell(Context context) {
        super(context);
    }

    public CartTabCell(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String title){
        cartTabTitle.setText(title);
    }

    /**
     * Selected: white title with the mark shown. The unselected state below uses the main-color
     * title and removes the mark from layout.
     */
    public void tabIsSelected(){
        cartTabTitle.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.White)));
        cartTabMark.setVisibility(VISIBLE);
    }

    public void tabIsNotSelected(){
        cartTabTitle.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.main)));
        cartTabMark.setVisibility(GONE);

    }
}
