/*
 * One row of a top-mall card with a rank, a mall name, a link icon and a vertical line. bind
 * stores the Mall, and setCell fills the row from it. setCellEmpty blanks the text and the icon
 * but keeps the row visible, so the row still takes its space.
 */
package kr.co.galdario.toss.views.cards.partial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Mall;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_card_top_mall)
public class TopMallInCardCell extends LinearLayout {

    Mall item;

    @ViewById(R.id.topMallNameText)
    TextView topMallNameText;

    @ViewById(R.id.topMallVerticalLine)
    TextView topMallVerticalLine;

    @ViewById(R.id.topMallRankText)
    TextView topMallRankText;

    @ViewById(R.id.topMallLinkText)
    TextView topMallLinkText;


    public TopMallInCardCell(Context context) {
        super(context);
    }

    public TopMallInCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Mall item) {
        this.item = item;
    }


    /**
     * Requires bind first. position is zero-based, so position 0 shows rank 1. Ranks 1 to 3 hide
     * the vertical line and get the main color, while position 3 and above show the line.
     */
    public void setCell(int position) {

        topMallRankText.setText(Integer.toString(position + 1));
        topMallNameText.setText(item.getMallName());

        if (position < 3) {
            topMallRankText.setTextColor(getResources().getColor(R.color.main));
            topMallVerticalLine.setVisibility(GONE);
            topMallLinkText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_mall_link, 0, 0, 0);
        } else {
            topMallVerticalLine.setVisibility(VISIBLE);
            topMallLinkText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_mall_link, 0, 0, 0);
        }
    }

    public void setCellEmpty(final int position) {
        topMallRankText.setText("");
        topMallNameText.setText("");

        topMallLinkText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

}
