/*
 * Shows one popup card: an image loaded from its URL, the title, a start-to-expiry range, and an
 * expired badge that appears only for expired items.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.card.PopupCardData;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_popup)
public class PopupCell extends LinearLayout {
    @ViewById(R.id.imageView)       ImageView imageView;
    @ViewById(R.id.titleTextView)   TextView titleTextView;
    @ViewById(R.id.dateTextView)    TextView dateTextView;
    @ViewById(R.id.expiredView)    TextView  expiredView;

    public PopupCell(Context context) {
        super(context);
    }

    public void bind(PopupCardData.Popup item) {
        ImageLoader.getInstance().displayImage(item.getImageUrl(), imageView);
        titleTextView.setText(item.getTitle());
        // Plain string concatenation: start "S" and expiry "E" give "S ~ E", and a null part
        // prints as "null".
        dateTextView.setText(item.getStartDate() + " ~ " + item.getExpiry());
        // GONE rather than INVISIBLE, so a popup that has not expired reserves no space for the
        // badge.
        expiredView.setVisibility(item.isExpiredItem() ? VISIBLE : GONE);
    }
}
