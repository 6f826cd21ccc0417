/*
 * Card model whose items are Category objects, drawn by TopCategoriesCard_. It sets no type and
 * adds no fields beyond those in CardData.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.TopCategoriesCard_;

public class TopCategoriesCardData extends CardData<Category> {
    @Override
    public Class getCardClass() {
        return TopCategoriesCard_.class;
    }

    @Override
    public Card buildCardView(Context context) {
        return TopCategoriesCard_.build(context);
    }
}
