/*
 * Card that shows a guide message: a title, body text and a button. The button records an event
 * for the item's guide type and then passes the item's URL to MainActivity.parseAppLink. bind
 * fills the views from GuideCardData and decides whether the card can be deleted. onDelete records
 * the deletion for the playstore and improvement types and stores a preference flag for each of
 * them. bind uses textView, moreButton and deleteBtn, so it needs the views bound first.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp_;
import kr.co.galdario.toss.models.card.GuideCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.MainActivity;

import lombok.Data;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.card_guide)
@Data
public class GuideCard extends Card<GuideCardData> {

    @ViewById(R.id.textView)
    TextView textView;

    public GuideCard(Context context) {
        super(context);
    }

    /**
     * Overrides without calling super, so Card's own onAfterViews body does not run for this card.
     */
    @Override
    @AfterViews
    public void onAfterViews() {}

    @Override
    public void bind(final GuideCardData item) {
        // super.bind runs before any view is filled from the item.
        super.bind(item);
        setTitle(item.getTitle());
        textView.setText(item.getText());
        moreButton.setText(item.getButtonText());
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only playstore, improvement and mymall record an event; any other type goes
                // straight to the link.
                switch (item.getGuideType()) {
                    case playstore:
                        GA.event(GAEventCategory.GuideCard, GAEventAction.MallRequest, null);
                        break;
                    case improvement:
                        GA.event(GAEventCategory.GuideCard, GAEventAction.Improvements, null);
                        break;
                    case mymall:
                        GA.event(GAEventCategory.GuideCard, GAEventAction.MyMall, null);
                        break;
                }

                ((MainActivity) getActivity()).parseAppLink(item.getUrl());
            }
        });

        // Both branches set the visibility, so every bind leaves the delete button in a known
        // state. mymall cards cannot be dismissed.
        if (item.getGuideType() == GuideCardData.GuideType.mymall) {
            deleteBtn.setVisibility(GONE);
        } else {
            deleteBtn.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDelete() {
        super.onDelete();
        // Only playstore and improvement record a delete and set their flag to true; other types
        // do nothing beyond super.onDelete.
        switch (item.getGuideType()) {
            case playstore:
                GA.event(GAEventCategory.AnnouncementCard, GAEventAction.Delete, "Mall Request");
                TossApp_.getInstance().pref.edit().isShownPlaycard().put(true).apply();
                break;
            case improvement:
                GA.event(GAEventCategory.AnnouncementCard, GAEventAction.Delete, "Improvement");
                TossApp_.getInstance().pref.edit().isShownComplaincard().put(true).apply();
                break;
        }
    }
}
