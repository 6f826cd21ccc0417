/*
 * One row of a top-category card that shows a rank number and a category name. bind stores the
 * Category, and setCell writes the rank and name from it and clears the change column.
 * setCellEmpty hides the row with GONE, so it takes no space in its parent.
 */
package kr.co.galdario.toss.views.cards.partial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Category;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_card_top_category)
public class TopCategoryInCardCell extends LinearLayout {

    Category item;

    @ViewById(R.id.categoryNameTextView)
    TextView categoryNameTextView;
    @ViewById(R.id.categoryRankingTextView)
    TextView categoryRankingTextView;
    @ViewById(R.id.categoryChangeTextView)
    TextView categoryChangeTextView;

    public TopCategoryInCardCell(Context context) {
        super(context);
    }

    public TopCategoryInCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Category item) {
        // Only the reference is kept here; the views do not change until setCell.
        this.item = item;
    }

    /**
     * bind() must run first, because item is read here. position is zero-based: 0 shows rank 1.
     * Positions 0 to 2 get the main color. A cell hidden by setCellEmpty is shown again.
     */
    public void setCell(int position) {
        this.setVisibility(VISIBLE);
        if (position < 3) {
            categoryRankingTextView.setTextColor(getResources().getColor(R.color.main));
        }
        categoryRankingTextView.setText(Integer.toString(position + 1));
        categoryNameTextView.setText(item.getName());

        // Clears the drawables in both the absolute and the relative form and empties the text, so
        // the change column shows nothing, whatever was set before.
        categoryChangeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        categoryChangeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        categoryChangeTextView.setText("");
    }

    public void setCellEmpty() {
        this.setVisibility(GONE);
    }
}
