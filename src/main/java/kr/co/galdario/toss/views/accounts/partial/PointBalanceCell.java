/*
 * Shows one point balance row from cell_point_balance: bind writes the date as given and the value
 * as formatted by setPointValue.
 */
package kr.co.galdario.toss.views.accounts.partial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Point;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_point_balance)
public class PointBalanceCell extends LinearLayout{

    @ViewById(R.id.balancePoint)
    TextView balancePoint;
    @ViewById(R.id.balanceDate)
    TextView balanceDate;

    public PointBalanceCell(Context context) {
        super(context);
    }

    public PointBalanceCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Point.PointBalance item) {
        balanceDate.setText(item.getDate());
        balancePoint.setText(setPointValue(item.getValue()));
    }

    /**
     * Formats with grouping by thousands and a " P" suffix, so 1234567 becomes "1,234,567 P" (the
     * separator follows the default locale); a null value gives an empty string, so the row shows
     * no amount.
     */
    private String setPointValue(Integer value) {
        String result;
        if(value == null) {
            result = "";
        } else {
            DecimalFormat df = new DecimalFormat("###,### P");
            result = df.format(value);
        }
        return result;
    }
}
