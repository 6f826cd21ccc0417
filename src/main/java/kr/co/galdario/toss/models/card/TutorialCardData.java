/*
 * Card data with no type argument, bound to TutorialCard_: getCardClass returns that class and
 * buildCardView builds it from the given context.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.TutorialCard_;

public class TutorialCardData extends CardData {

    @Override
    public Class getCardClass() { return TutorialCard_.class; }

    @Override
    public Card buildCardView(Context context) {
        return TutorialCard_.build(context);
    }

}
