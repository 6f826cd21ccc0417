/*
 * Renders one product row. bind takes a Product, looks it up through the app's database helper,
 * fills name, price, hashtag text, mall name, toss state and new-mark, can animate the row in, and
 * starts an image load. The shared image listener sizes the image view before each load from the
 * average of up to ten recent image sizes, which are kept in static fields shared by all cells,
 * and records each new size when a load completes. The toss button flips the state at once, calls
 * the toss or cancel API, and reverts on error. bind must run before any click, because the
 * handlers use item, activity and api.
 */
package kr.co.galdario.toss.views.cells;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ian.and.lib.CustomUI.ResizableImageView;
import ian.and.lib.IanUtil;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.contents.MallDetailFragment_;
import kr.co.galdario.toss.views.etc.TossAnimationView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_long_product)
public class ProductCell extends LinearLayout {
	
	@ViewById(R.id.imageView)		protected ImageView imageView;
	@ViewById(R.id.newMarkImageView)		protected View newMarkView;
	@ViewById(R.id.nameTextView)	protected TextView nameTextView;
	@ViewById(R.id.priceTextView)	protected TextView priceTextView;
	@ViewById(R.id.categoryTextView)	protected TextView categoryTextView;
	@ViewById(R.id.tossBtn)			protected ImageButton tossBtn;
	@ViewById(R.id.mallNameTextView)		protected TextView mallNameTextView;
	@ViewById(R.id.tossPayReady)	protected View tossPayReady;
	
	/**
	 * Shared by every cell; it groups digits by thousands with the default locale's separator, so
	 * 12500 becomes "12,500".
	 */
	protected static DecimalFormat formatter = new DecimalFormat("#,###,###,###");
	
	ApiManager api;
	TossNavigationActivity activity;
	Product item;
	/**
	 * Chooses which analytics category the click events report, search results or the product
	 * list; set through setFromSearch.
	 */
	boolean fromSearch = false;
	
	// sizes of the most recently loaded images, used to pre-size the image view
	static List<ImageSize> last10ImageSizes = Collections.synchronizedList(new ArrayList<ImageSize>(10));  
	/**
	 * Width of the image view on the last cell whose load completed; while it is 0,
	 * onLoadingStarted does not pre-size the view.
	 */
	static int imageViewWidth = 0;
	
	public void setFromSearch(boolean b) {
		fromSearch = b;
	}
	
	public ProductCell(Context context) {
		super(context);
	}
	
	/**
	 * Keeps a sliding window of the ten newest sizes: once ten are held, the oldest at index 0 is
	 * dropped before appending.
	 */
	public synchronized void pushImageSizes(ImageSize newSize) {
		if (last10ImageSizes.size() >= 10) {
			last10ImageSizes.remove(0);
		}
		last10ImageSizes.add(newSize);
	}
	
	/**
	 * Returns the integer mean of the stored widths and heights, or null before any load has
	 * finished; for example, 400x300 and 600x500 give 500x400.
	 */
	public ImageSize calculateAverageImageSize() {
		ImageSize result = null;
		int total = last10ImageSizes.size();
		int width = 0;
		int height = 0;
		
		if (total == 0) return null;
				
		for (ImageSize size: last10ImageSizes) {
			width += size.getWidth();
			height += size.getHeight();
		}
		
		result = new ImageSize(width / total, height / total);
		
		return result;
	}
	
	SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
						
			// Pre-sizes the view to the average aspect ratio so the row keeps its height when the
			// bitmap arrives; for example, width 720 with an average of 500x400 gives a height of
			// 720*400/500 = 576.
			ImageSize avgSize = calculateAverageImageSize();
			if (avgSize != null && ProductCell.imageViewWidth != 0) {
				int width = ProductCell.imageViewWidth;
				// The average width is at least 1, because only positive sizes are pushed, so this
				// division has a non-zero divisor.
				int height = (width * avgSize.getHeight()) / avgSize.getWidth();
				ProductCell.this.imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
				ProductCell.this.imageView.invalidate();
			}	
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			((ResizableImageView)ProductCell.this.imageView).setForceResize(false);
			// Stores the laid-out width for the pre-sizing of later loads in any cell.
			ProductCell.imageViewWidth = view.getWidth();
			
			if (loadedImage != null) {
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// Only positive dimensions are recorded, which keeps the averaged width above
				// zero.
				if (width > 0 && height > 0) {
					pushImageSizes(new ImageSize(width, height));
				}
			}
		}
	};
	
	private void setButtonTossed(boolean on) {
		if (on == false) {
			tossBtn.setImageResource(R.drawable.comm_btn_toss_off);									
		} else {
			tossBtn.setImageResource(R.drawable.comm_btn_toss_on);									
		}
	}
	
	@Click(R.id.tossBtn)
	public void onTossBtnClick() {
		// The button and the model change before the request is sent; each onError restores the
		// previous state and passes the error to the API manager's handler.
		boolean newState = !item.getTossed();

		setButtonTossed(newState);
		item.setTossed(newState);

		if (newState) {
			TossAnimationView.execute(item.getImage(), tossBtn);
			// Captured as final so the anonymous callbacks can read it.
			final boolean finalState = newState;
			api.toss(item.getId().toString(), new ApiResponse() {

				@Override
				public void onSuccess(Object response) {
					// The label joins the product id and mobile link with "^"; toss events also
					// pass the price as the value, while cancel events pass none.
					GA.event(fromSearch ? GAEventCategory.SearchResult : GAEventCategory.ProductListView, GAEventAction.TOSS, item.getId() + "^" + item.getProductDetailLinkMobile(), item.getProductPrice().longValue());
					((MainActivity)activity).updateTossCount(true);
					item.updateTime();
					// Refreshes the item's time and hands the item to the database helper after
					// the server accepts the toss.
					TossApp.dbHelper.get(item);
				}

				@Override
				public void onError(ApiError error) {
					setButtonTossed(!finalState);
					item.setTossed(!finalState);
					api.baseErrorHandle(error, activity);
				}
			});
		} else {
			final boolean finalState = newState;
			api.tossCancel(item.getId().toString(), new ApiResponse() {

				@Override
				public void onSuccess(Object response) {
					GA.event(fromSearch ? GAEventCategory.SearchResult : GAEventCategory.ProductListView, GAEventAction.TOSSCancel, item.getId() + "^" + item.getProductDetailLinkMobile());
					((MainActivity)activity).updateTossCount(false);
					item.updateTime();
					TossApp.dbHelper.get(item);
					Toast.makeText(activity, R.string.toss_cancel, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(ApiError error) {
					setButtonTossed(!finalState);
					item.setTossed(!finalState);
					api.baseErrorHandle(error, activity);
				}
			});
		}
	}
	
	@Click(R.id.mallDetailBtn)
	public void mallDetailClick() {
		if (activity != null) {
			GA.event(fromSearch ? GAEventCategory.SearchResult : GAEventCategory.ProductListView, GAEventAction.MallDetailView, item.getMallName());
			// Pushes a mall detail fragment for the item's mall list id onto the navigation
			// activity.
			activity.push(MallDetailFragment_.builder().mallId(item.getMallListId()).build());
		}
	}
	
	public void bind(Product item, TossNavigationActivity activity, ApiManager api, boolean isAddingAnimation) {
		// Click handlers use the object returned by the database helper, while the rest of bind
		// reads the item passed in.
		this.item = TossApp.dbHelper.get(item);
		this.activity = activity;
		this.api = api;
		
		if (isAddingAnimation) {
			AnimatorSet aniSet = new AnimatorSet();
			// Slides the row up from an offset of IanUtil.getPixel(100f) to 0 while it fades in,
			// both over 400 ms.
			ObjectAnimator cellUpAni = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, IanUtil.getPixel(100f),0f).setDuration(400);
			ObjectAnimator cellAlphaAni = ObjectAnimator.ofFloat(this, View.ALPHA, 0f,1f).setDuration(400);
			aniSet.play(cellUpAni).with(cellAlphaAni);
			aniSet.start();
		}

		tossPayReady.setVisibility(item.getTossPayProduct() ? VISIBLE : GONE);
		
		((ResizableImageView)imageView).setForceResize(true);
		imageView.setImageResource(R.drawable.ic_launcher);
		ImageLoader.getInstance().displayImage(item.getImage(), imageView, imageLoadingListener); 
		nameTextView.setText(item.getProductName());
		bindPrice(item.getProductPrice());
		bindCategoryText(item);
		mallNameTextView.setText(item.getMallName());
		
		// The null checks let layouts without a toss button or new mark still bind.
		if (tossBtn != null) {
			setButtonTossed(item.getTossed());
		}
		if (newMarkView != null) {
			if (item.isUpdatedItem() ) {
				newMarkView.setVisibility(View.VISIBLE);
			} else {
				newMarkView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Follows the first child at each level down to a leaf; for A with child B, which has child C,
	 * it returns C's name.
	 */
	String findLastCategoryName(Category cat) {
		List<Category> children = cat.getChildren();
		
		if (children == null || children.size() == 0) {
			return cat.getName();
		} else {
			return findLastCategoryName(children.get(0));
		}
	}
	
	protected void bindPrice(Integer price) {
		// && binds tighter than ||, so the text reads unavailable if an item is present and not
		// available, if the price is null, or if the price is zero.
		if (item != null && !item.isAvailable() || price == null || price.intValue() == 0) {
			priceTextView.setText(R.string.unavailable);
		} else {
			String modString = ProductCell.formatter.format(price.intValue());
			priceTextView.setText(modString + getContext().getString(R.string.won));
		}
	}
	/**
	 * Builds a space-separated hashtag string. Styles add names from up to three levels, while
	 * tags and event keywords add only second-level names. For example, style A with child B plus
	 * a tag group with child x gives "#A #B #x". Each children list iterated here must be
	 * non-null.
	 */
	protected void bindCategoryText(Product item) {
		final StringBuilder catStr = new StringBuilder();
		
		if (item.getStylesTree() != null) {
			for (Category cat1: item.getStylesTree()) {
				if (catStr.length() == 0) {
					catStr.append("#");
				} else {
					catStr.append(" #");
				}
				
				catStr.append(cat1.getName());
				for(Category cat2: cat1.getChildren()) {
					catStr.append(" #");
					catStr.append(cat2.getName());
					for(Category cat3: cat2.getChildren()) {
						catStr.append(" #");
						catStr.append(cat3.getName());
					}
				}
			}
		}
		
		if (item.getTagsTree() != null) {
			for (Category cat1: item.getTagsTree()) {
				for (Category cat2: cat1.getChildren()) {
					if (catStr.length() == 0) {
						catStr.append("#");
					} else {
						catStr.append(" #");
					}
					
					catStr.append(cat2.getName());
				}
			}
		}
		
		if (item.getEventKeywordsTree() != null) {
			for (Category cat1: item.getEventKeywordsTree()) {
				for (Category cat2: cat1.getChildren()) {
					if (catStr.length() == 0) {
						catStr.append("#");
					} else {
						catStr.append(" #");
					}
					
					catStr.append(cat2.getName());
				}
			}
		}
		
		// Hides the view when no tag was found; the text is set either way.
		if (catStr.length() == 0) {
			categoryTextView.setVisibility(View.GONE);
		} else {
			categoryTextView.setVisibility(View.VISIBLE);
		}
		
		categoryTextView.setText(catStr.toString());
	}
}
