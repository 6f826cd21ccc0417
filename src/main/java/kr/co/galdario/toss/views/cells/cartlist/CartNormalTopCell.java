/*
 * Title row above the products outside the simple-payment group, with one part of the text in the
 * main color and bold.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.cart.CartNormalTop;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_cart_normal_top)
public class CartNormalTopCell extends LinearLayout {

	@ViewById(R.id.textView)
	TextView textView;

	public void bind(CartNormalTop cartNormalTop) {
		setNormalTopTitleText(cartNormalTop.getText());

	}

	public CartNormalTopCell(Context context) {
		super(context);
	}

	/**
	 * Spans are placed by fixed offsets, not by searching the text. The first prefix is 8
	 * characters and the second is 12, so characters 8 to 11 are styled. text must be at least 12
	 * characters long or setSpan throws.
	 */
	public void setNormalTopTitleText(String text) {

		String highlight = "하단의 상품은 ";
		String highlight2 = "하단의 상품은 간편결제";

		int startIDX = highlight.length();
		int endIDX = highlight2.length();

		SpannableString styleText = new SpannableString(text);
		styleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)), startIDX, endIDX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styleText.setSpan(new StyleSpan(Typeface.BOLD), startIDX, endIDX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(styleText);


	}

}
