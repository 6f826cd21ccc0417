/*
 * Grid tile that shows an image, a caption, or both. resizeView sizes the tile from the display
 * width and a column count. setBind, setImage and setText each call reset first, so a recycled
 * tile starts with both views visible and no old image, and then fill or hide one view. The shared
 * ImageLoader loads the images.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ian.and.lib.IanUtil;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_grid_item)
public class BaseGridItemCell extends LinearLayout
{

	@ViewById
	ImageView imageView;
	
	@ViewById
	TextView textView;

	public BaseGridItemCell(Context context) {
		super(context);
	}
	
	public void resizeView(Integer columnCount) {
		Resources res = TossApp.getAppContext().getResources();
		int sidePaddings = (int) (res.getDimension(R.dimen.content_side_padding) * 2f);
		// Example: display width 1080, padding dimension 16 so 32 in all, 3 columns gives
		// (1080-32)/3 = 349 px, with integer division dropping the remainder. A zero count throws
		// ArithmeticException, and a null count fails on unboxing.
		int itemWidth = (TossApp.DISPLAY_WIDTH - sidePaddings) / columnCount;
		int bottomMargin = IanUtil.getPixel(10);
		// AbsListView params make the height the width plus IanUtil.getPixel(10), which suits a
		// GridView or ListView parent.
		AbsListView.LayoutParams params =
				new AbsListView.LayoutParams(itemWidth, itemWidth + bottomMargin);
		this.setLayoutParams(params);
	}
	
	public void setBind(String title, String imageUrl) {
		this.reset();
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
		textView.setText(title);
	}

	public void setImage(String imageUrl) 
	{
		this.reset();
		
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
		textView.setVisibility(View.GONE);
	}
	
	public void setText(String text) 
	{
		this.reset();
		
		textView.setText(text);
		imageView.setVisibility(View.GONE);
	}

	/**
	 * Clears the last image so a reused cell shows nothing old while the new image loads, and
	 * shows both views again after a setImage or setText hid one.
	 */
	public void reset() {
		imageView.setImageDrawable(null);
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
	}
}
