/*
 * Gives a card ten grid cells (grid0 to grid9), collects them into gridList, and turns clicks on
 * them into cell positions. Subclasses fill the cells by overriding onGridBind and react to taps
 * by overriding onItemClick. bindGrid walks gridList in list order, calls onGridBind with each
 * index and installs a listener that carries that index. The list follows the id array, so
 * position 0 is grid0 when every cell is present.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;

import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.card.CardData;
import kr.co.galdario.toss.views.cards.partial.TopCategoryInCardCell;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewsById;

@EViewGroup
public class GridCard<T extends CardData> extends Card<T> {

    @ViewsById({
            R.id.grid0, R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4,
            R.id.grid5, R.id.grid6, R.id.grid7, R.id.grid8, R.id.grid9
    })
    List<TopCategoryInCardCell> gridList;


    @Click({
            R.id.grid0, R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4,
            R.id.grid5, R.id.grid6, R.id.grid7, R.id.grid8, R.id.grid9
    })
    void onClick(View v) {
        // indexOf finds the clicked view in gridList by equality; a view that is not in the list
        // gives -1, which is passed to onItemClick as is.
        int pos = gridList.indexOf(v);
        onItemClick(pos);
    }

    public GridCard(Context context) {
        super(context);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
    }

    protected void bindGrid() {
        int i = 0;
        for (final TopCategoryInCardCell gridView : gridList) {
            // The counter is copied into a final local so each anonymous listener captures its own
            // index, not the loop variable.
            final int pos = i;
            onGridBind(pos, gridView);
            // This replaces the listener the cell already had, so after bindGrid a tap reports the
            // loop index directly instead of going through indexOf.
            gridView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(pos);
                }
            });
            i++;
        }
    }

    /**
     * Empty hook; subclasses fill the cell at pos.
     */
    protected void onGridBind(int pos, TopCategoryInCardCell gridCellView) {}

    /**
     * Empty hook; subclasses handle a tap at pos.
     */
    protected void onItemClick(int pos) {}
}
