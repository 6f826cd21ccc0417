/*
 * Card data with no type argument, tied to TossCompanyInfoCard_: getCardClass returns that class
 * and buildCardView builds one from the context.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.TossCompanyInfoCard_;

public class TossCompanyInfoCardData extends CardData {

    @Override
    public Class getCardClass() { return TossCompanyInfoCard_.class; }

    @Override
    public Card buildCardView(Context context) {
        return TossCompanyInfoCard_.build(context);
    }

}
