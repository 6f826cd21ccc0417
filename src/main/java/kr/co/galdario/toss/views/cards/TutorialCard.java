/*
 * Shows a tutorial card whose more button and whole container both open the tutorial screen
 * through goTutorial, which logs an analytics event and then starts TutorialActivity_. Deleting
 * the card logs a delete event and stores the preference flag isShownTutorialcard as true.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.models.card.TutorialCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.TutorialActivity_;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.card_tutorial)
public class TutorialCard extends Card<TutorialCardData> {


    public TutorialCard(Context context) {
        super(context);
    }

    @Override
    public void onAfterViews() {
        // The base setup runs before the click listeners are attached to moreButton and container.
        super.onAfterViews();

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goTutorial();

            }
        });

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goTutorial();
            }
        });
    }

    public void goTutorial() {
        GA.event(GAEventCategory.GuideCard, GAEventAction.Tutorial, null);

        TutorialActivity_.intent(activity).start();
    }

    @Override
    public void onDelete() {
        super.onDelete();

        GA.event(GAEventCategory.AnnouncementCard, GAEventAction.Delete, "Tutorial");
        // Setting isShownTutorialcard to true records that this card was dismissed, and the value
        // stays in the app preferences.
        TossApp.getInstance().pref.edit().isShownTutorialcard().put(true).apply();
    }
}
