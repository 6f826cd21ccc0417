/*
 * Product card that lists at most two top products and whose more button opens a hot-sorted
 * product list.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.card.TopProductsCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment_;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.card_product)
public class TopProductsCard extends ProductCard<TopProductsCardData> {

	public TopProductsCard(Context context) {
		super(context);
		
		// These inherited fields are set in the constructor, before any bind, so GA events and
		// detail screens use the top-items values.
		GACategoryType = GAEventCategory.TopItemsCard;
		nextDetailScreenName = ProductDetailFragment.ScreenName.TopProductDetail;
	}
	
	@Override
	public void onAfterViews() {
		super.onAfterViews();
		
		setTitle(getContext().getString(R.string.topProducts));
	}

	
	@Override
	public void bind(TopProductsCardData item) {
		
		// Reset comes first so rebinding does not add views on top of earlier ones.
		reset();
		
		int addedCount = 0;
		
		for(Product product : item.getItems())
		{
			addProductView(product);
			
			addedCount++;
			
			// The loop stops after the second product; an empty list adds nothing and five items
			// add two views.
			if(addedCount >= 2)
				break;
		}
	}
	
	@Override
	public void moreBtnClick() {
		
		GA.event(GACategoryType, GAEventAction.ProductListView, "Top Items Card");
		
		// The list gets no demographic filter, only the Hot sort.
		FilterParams filterParams = new FilterParams();
		filterParams.setSortType(FilterParams.SortType.Hot);
		
		// The header text joins the "all" and "hot" strings with " > ".
		ProductListFragment frag = ProductListFragment_.builder()
														.params(filterParams)
														.topMsg( String.format("%s > %s", getContext().getString(R.string.all), getContext().getString(R.string.hot)) )
														.build();
		frag.setScreenName(ProductListFragment.ScreenName.TopProductList);
		
		activity.push(frag);
	}
}
