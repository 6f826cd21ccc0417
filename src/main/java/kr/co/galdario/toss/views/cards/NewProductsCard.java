/*
 * Product card for today's new products. bind clears the container and shows one or two different
 * products picked at random from the data. The more button opens a product list filtered to new
 * items and sorted by update time. The tracking category and detail screen name set in the
 * constructor are read by ProductCard's click handling.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;

import java.util.Random;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.models.card.NewProductsCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment_;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.card_product)
public class NewProductsCard extends ProductCard<NewProductsCardData> {
    /**
     * Static, so one generator serves every instance of this card.
     */
    static Random random = new Random();
    public NewProductsCard(Context context) {
        super(context);
        // ProductCard reads both fields when a product cell is clicked, for the tracking event and
        // for the detail screen it opens.
        GACategoryType = GAEventCategory.NewItemsCard;
        nextDetailScreenName = ProductDetailFragment.ScreenName.NewProductDetail;
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        setTitle(getContext().getString(R.string.todayNewProducts));
    }

    @Override
    public void bind(NewProductsCardData item) {
        // Removes the product views from any earlier bind, so rebinding does not stack more views.
        reset();
        try {
            // Show up to two distinct, randomly picked products
            int first = random.nextInt(item.getItems().size());
            addProductView(item.getItems().get(first));
            if (item.getItems().size() > 1) {
                int sec = first;
                // Draws again until the index differs from the first; this loop is only reached
                // with at least two items, so a different index eventually comes up, and with two
                // items each draw succeeds with chance one half.
                while (first == sec) {
                    sec = random.nextInt(item.getItems().size());
                }
                addProductView(item.getItems().get(sec));
            }
        }
        catch (Exception e) {
            // Any failure is logged, and whatever product views were already added stay on the
            // card.
            log.error(e);
        }
    }

    @Override
    public void moreBtnClick() {
        GA.event(GACategoryType, GAEventAction.ProductListView, "New Items Card");
        FilterParams params = new FilterParams();
        // The list header joins the two string resources with " > ".
        params.setIsNewItem(true);
        params.setSortType(FilterParams.SortType.UpdateTime);

        ProductListFragment frag = ProductListFragment_.builder()
            .params(params)
            .topMsg(String.format("%s > %s", getContext().getString(R.string.all), getContext().getString(R.string.newProduct)))
            .build();
        frag.setScreenName(ProductListFragment.ScreenName.NewProductList);
        activity.push(frag);
    }
}
