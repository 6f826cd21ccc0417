/*
 * Base card that lists products in its container. Subclasses call reset and then addProductView
 * once per product. Each product becomes a MyTossItemCell; tapping it sends a GA event under the
 * subclass's category and opens a ProductDetailFragment tagged with the subclass's screen name.
 * The more button is bound to moreBtnClick, which does nothing here until a subclass overrides it.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.card.CardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.cells.MyTossItemCell;
import kr.co.galdario.toss.views.cells.MyTossItemCell_;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductDetailFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.card_product)
public class ProductCard<T extends CardData> extends Card<T> {

    /**
     * Bound from the moreButtonContainer id in the layout.
     */
    @ViewById(R.id.moreButtonContainer) protected LinearLayout moreBtnContainer;
    /**
     * Left null unless a subclass sets it, as NewProductsCard does in its constructor, before any
     * cell is clicked.
     */
    protected GAEventCategory GACategoryType;
    protected ProductDetailFragment.ScreenName nextDetailScreenName;

    public ProductCard(Context context) {
        super(context);
    }

    protected void reset() {
        container.removeAllViews();
    }

    protected void addProductView(final Product item) {
        MyTossItemCell cell = MyTossItemCell_.build(getActivity());
        cell.bind(item);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The event label is the product id and mobile detail link joined by "^", and the
                // value is the price converted with longValue.
                GA.event(GACategoryType, GAEventAction.ProductView, item.getId() + "^" + item.getProductDetailLinkMobile(), Long.valueOf(item.getProductPrice().longValue()));
                ProductDetailFragment frag = ProductDetailFragment_.builder().productId(item.getId()).build();
                frag.setScreenName(nextDetailScreenName);
                activity.push(frag);
            }
        });
        // Full width, height fitted to the content; cells stack in the order addProductView is
        // called.
        container.addView(cell, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Empty here; subclasses override it, and the click binding declared on this method applies to
     * the override.
     */
    @Click(R.id.moreButton)
    public void moreBtnClick() { }

}
