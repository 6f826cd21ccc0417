/*
 * Card model for the product-count card, drawn by ProductCountCard_. It extends raw CardData, so
 * its items are untyped, and it never sets type.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.ProductCountCard_;
import lombok.Data;

@Data
public class ProductCountCardData extends CardData{
    @Override
    public Class getCardClass() {
        return ProductCountCard_.class;
    }

    @Override
    public Card buildCardView(Context context){
        return ProductCountCard_.build(context);
    }
}
