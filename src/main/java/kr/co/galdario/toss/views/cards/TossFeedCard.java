/*
 * Product card that shows at most two feed products under the TossFeeds title, with its more
 * button hidden.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.card.TossFeedCardData;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.card_product)
public class TossFeedCard extends ProductCard<TossFeedCardData>
{
	public TossFeedCard(Context context) {
		super(context);
	}
	
	@Override
	public void onAfterViews() {
		super.onAfterViews();
		
		setTitle(getContext().getString(R.string.TossFeeds));
		
		hideMoreButton();
	}
	
	@Override
	public void bind(TossFeedCardData item) {
		
		// Reset clears earlier product views; the loop then stops at two, so three items give two
		// views and an empty list gives none.
		reset();
		
		int addedCount = 0;
		
		for(Product product : item.getItems())
		{
			addProductView(product);
			
			addedCount++;
			
			if(addedCount >= 2)
				break;
		}
	}
}
