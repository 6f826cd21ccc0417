/*
 * Card data over Products, bound to TossFeedCard_: getCardClass names that class and buildCardView
 * builds it from the context. Lombok @Data adds members, though no fields are declared here.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.TossFeedCard_;
import lombok.Data;

@Data
public class TossFeedCardData extends CardData<Product>  {

    @Override
    public Class getCardClass() { return TossFeedCard_.class; }

    @Override
    public Card buildCardView(Context context) {
        return TossFeedCard_.build(context);
    }
}
