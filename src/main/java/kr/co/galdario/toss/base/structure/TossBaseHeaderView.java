/*
 * Builds a header bar with a centred title, shown as text or as an image, plus left and right
 * slots that take buttons or any view. The child views come from view_header_base, which the
 * TossBaseHeaderView_ subclass inflates and binds into the annotated fields. A headerTitle XML
 * attribute is read in the constructor and applied once inflation has finished. Every setter here
 * uses the bound fields, so instances are created through that subclass.
 */
package kr.co.galdario.toss.base.structure;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ian.and.lib.IanUtil;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_header_base)
public class TossBaseHeaderView extends LinearLayout {
	@ViewById(R.id.header_center) FrameLayout centerLayout;
	@ViewById(R.id.header_left) LinearLayout leftLayout;
	@ViewById(R.id.header_right) LinearLayout rightLayout;
	@ViewById(R.id.header_title_textView) TextView headerTitleTextView;
	@ViewById(R.id.header_title_imageView) ImageView headerTitleImageView;
	@ViewById(R.id.header) LinearLayout container;
	
	/**
	 * Stays null only for the Context-only constructor; both attribute constructors set it,
	 * falling back to TOSS.
	 */
	String attrTitle = null;
	
	public TossBaseHeaderView(Context context) {
		super(context);
	}
	
	public TossBaseHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrTitle = readTitle(attrs);
	}
	
	public TossBaseHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attrTitle = readTitle(attrs);
	}
	
	/**
	 * Read while the inflater's parser still stands on this element. If the headerTitle attribute
	 * is absent, the title falls back to "TOSS".
	 */
	String readTitle(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.tossHeader);
		String title = a.getString(R.styleable.tossHeader_headerTitle);
		a.recycle();
		return title != null ? title : "TOSS";
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In TossBaseHeaderView_ this runs after inflation and binding, so setTitle finds
		// headerTitleTextView already set.
		if(attrTitle != null) {
			setTitle(attrTitle);
		}
	}
	
	public void setVisible(boolean visibility) {
		// GONE rather than INVISIBLE, so a hidden header takes no space in the layout.
		container.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	public ImageButton addButton(boolean isLeft, int drawabieId, OnClickListener clickListener) {
		ImageButton imgBtn = new ImageButton(getContext());
		imgBtn.setImageResource(drawabieId);
		imgBtn.setOnClickListener(clickListener);
		imgBtn.setBackgroundColor(Color.TRANSPARENT);
		addButton(isLeft, imgBtn);
		return imgBtn;
	}
	
	public Button addButton(boolean isLeft, String text, OnClickListener clickListener) {
		Button btn = new Button(getContext());
		btn.setOnClickListener(clickListener);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setTextColor(Color.WHITE);
		// setTextSize(float) uses scaled pixels, so this is 15sp.
		btn.setTextSize(15);
		btn.setTypeface(null, Typeface.BOLD);
		btn.setText(text);
		addButton(isLeft, btn);
		return btn;
	}
	
	public void setTitle(String title) {
		headerTitleTextView.setText(title);
		// Showing a text title hides the image; setTitleImage does the reverse for the text view.
		headerTitleImageView.setVisibility(View.GONE);
	}
	
	public void setTitleImage(int resImageid) {
		headerTitleImageView.setBackgroundResource(resImageid);
		headerTitleTextView.setVisibility(View.GONE);
	}
	
	public View addButton(boolean isLeft, View view) {
		// Views fill the header's height and wrap their width; left views get an
		// IanUtil.getPixel(5f) margin on each side, right views none.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int dim = IanUtil.getPixel(5f);
		if(isLeft) {
			param.setMargins(dim, 0, dim, 0);
		} else {
			param.setMargins(0, 0, 0, 0);
		}
		
		LinearLayout parent = isLeft ? leftLayout : rightLayout;
		parent.addView(view, param);
		return view;
	}
	
	@AfterViews
	protected void onAfterViews() {
		
	}
	
	
}
