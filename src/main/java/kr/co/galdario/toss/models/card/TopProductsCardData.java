/*
 * Card data whose items are Products: getCardClass reports the TopProductsCard_ class, and
 * buildCardView creates a new instance of that card for the given context.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.TopProductsCard_;

public class TopProductsCardData extends CardData<Product>  {

    @Override
    public Class getCardClass() { return TopProductsCard_.class; }

    @Override
    public Card buildCardView(Context context) {
        return TopProductsCard_.build(context);
    }
}
