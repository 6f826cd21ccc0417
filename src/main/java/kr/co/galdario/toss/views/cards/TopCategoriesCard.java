/*
 * Grid card listing top categories. After its views exist it sets the title and hides the more
 * button. Each bind fills the grid cells from the item list, and tapping a cell opens a product
 * list filtered to that category's name as a base style.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.models.card.TopCategoriesCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.cards.partial.TopCategoryInCardCell;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment_;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.card_grid)
public class TopCategoriesCard extends GridCard<TopCategoriesCardData>{

    public TopCategoriesCard(Context context) {
        super(context);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();

        setTitle(getContext().getString(R.string.topCategories));
        hideMoreButton();
    }

    @Override
    public void bind(TopCategoriesCardData item) {
        super.bind(item);

        bindGrid();
    }

    /**
     * Any exception leaves the cell blank, so a grid with more slots than items shows empty cells.
     * With 3 items, pos 4 throws an index error and setCellEmpty runs.
     */
    @Override
    protected void onGridBind(int pos, TopCategoryInCardCell cell) {
        try {
            cell.bind(item.getItems().get(pos));
            cell.setCell(pos);
        }catch (Exception e){
            cell.setCellEmpty();
        }
    }

    /**
     * The category name serves both as the analytics label and as the base-style filter. A tap on
     * a slot with no item throws, and the exception is only logged, so nothing opens.
     */
    @Override
    protected void onItemClick(int pos) {
        try {
            FilterParams params = new FilterParams();
            String style = item.getItems().get(pos).getName();
            GA.event(GAEventCategory.TopCategoriesCard, GAEventAction.ProductListView, style);

            params.getBaseStyles().add(style);

            // The top message reads "all > hot > name", using the localized strings and the
            // category name.
            ProductListFragment frag = ProductListFragment_.builder()
                    .params(params)
                    .topMsg(String.format("%s > %s > %s",
                            getContext().getString(R.string.all),
                            getContext().getString(R.string.hot),
                            style)
                    )
                    .build();
            frag.setScreenName(ProductListFragment.ScreenName.TopCategoriesProductList);
            activity.push(frag);

        }catch (Exception e){
            log.error(e);
        }
    }
}
