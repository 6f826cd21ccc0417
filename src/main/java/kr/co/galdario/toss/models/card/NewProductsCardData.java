/*
 * Card model whose items are Product objects, drawn by NewProductsCard_. It never sets type, so
 * type stays null unless a caller sets it.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.NewProductsCard_;

public class NewProductsCardData extends CardData<Product>{
    @Override
    public Class getCardClass() {
        return NewProductsCard_.class;
    }

    @Override
    public Card buildCardView(Context context) {
        return NewProductsCard_.build(context);
    }
}
