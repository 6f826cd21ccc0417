/*
 * One cell of a my-mall card that switches between three frames: myMallOn shows a bound mall with
 * its name and today's count, myMallAddBtn shows an add button, and myMallOff shows an empty white
 * cell. Each state method shows exactly one frame and makes the cell itself visible again, which
 * undoes setHide. setVerticalLine switches the inner divider in both the on frame and the add
 * frame together. The icon methods only change the drawable to the left of the mall name.
 */
package kr.co.galdario.toss.views.cards.partial;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.card.MyMallsCardData;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_card_mymall)
public class MyMallInCardCell extends LinearLayout {

    MyMallsCardData.MyMallCardData item;

    @ViewById(R.id.myMallNewCountView)
    TextView myMallNewCountView;
    @ViewById(R.id.myMallAddBtnInnerVerticalLine)
    TextView myMallAddBtnInnerVerticalLine;
    @ViewById(R.id.mallNameTextView)
    TextView mallNameTextView;
    @ViewById(R.id.myMallAddBtn)
    FrameLayout myMallAddBtn;
    @ViewById(R.id.myMallOn)
    FrameLayout myMallOn;
    @ViewById(R.id.myMallOff)
    FrameLayout myMallOff;
    @ViewById(R.id.myMallOnInnerVerticalLine)
    TextView myMallOnInnerVerticalLine;

    public MyMallInCardCell(Context context) {
        super(context);
    }

    public MyMallInCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void bind(MyMallsCardData.MyMallCardData item, boolean isAddVerticalLine) {
        this.setVerticalLine(isAddVerticalLine);
        this.setVisibility(VISIBLE);

        mallNameTextView.setText(item.getMallName());

        // The count is unboxed for this comparison, so it must not be null. A count of 5 shows
        // "5", while 0 hides the badge instead of showing "0".
        if (item.getTodayTotalCount() != 0) {
            myMallNewCountView.setText(item.getTodayTotalCount().toString());
            myMallNewCountView.setVisibility(VISIBLE);
        } else {
            myMallNewCountView.setVisibility(GONE);
        }

        myMallOn.setVisibility(VISIBLE);
        myMallOff.setVisibility(GONE);
        myMallAddBtn.setVisibility(GONE);
    }

    public void setAddMyMallBtn(boolean setVerticalLine) {
        this.setVerticalLine(setVerticalLine);
        this.setVisibility(VISIBLE);

        myMallOn.setVisibility(GONE);
        myMallOff.setVisibility(GONE);
        myMallAddBtn.setVisibility(VISIBLE);
    }

    /**
     * setVerticalLine is not called here, so both dividers keep the state that the previous bind
     * or setAddMyMallBtn left.
     */
    public void setEmptyCell() {
        this.setVisibility(VISIBLE);

        myMallOn.setVisibility(GONE);
        myMallOff.setVisibility(VISIBLE);
        myMallAddBtn.setVisibility(GONE);

        myMallOff.setBackgroundColor(Color.WHITE);
    }

    public void setHide() {
        this.setVisibility(GONE);
    }

    public void setMyMallIcon(int res) {
        mallNameTextView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    public void setIconOff() {
        mallNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mymall_icon_off, 0, 0, 0);
    }

    public void setIconOn() {
        mallNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mymall_icon_on, 0, 0, 0);
    }

    /**
     * Both dividers follow the same flag, though only the one in the visible frame can be seen.
     */
    private void setVerticalLine(boolean isAddVerticalLine) {
        int on = (isAddVerticalLine) ? View.VISIBLE : View.GONE;
        myMallOnInnerVerticalLine.setVisibility(on);


        int add = (isAddVerticalLine) ? View.VISIBLE : View.GONE;
        myMallAddBtnInnerVerticalLine.setVisibility(add);

    }
}
