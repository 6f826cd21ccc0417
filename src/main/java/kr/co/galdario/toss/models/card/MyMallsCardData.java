/*
 * Model for the my-malls card. Its items are per-mall entries, and each entry is itself a CardData
 * of products with an id, a mall name and today's count. Only the outer card maps to MyMallCard_.
 * The entries return null from both view methods.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.MyMallCard_;
import lombok.Data;

@Data
public class MyMallsCardData extends CardData<MyMallsCardData.MyMallCardData> {
    @Data
    public static class MyMallCardData extends CardData<Product> {
        Integer id;
        String mallName;
        Integer todayTotalCount;

        public MyMallCardData() {
            super();
            this.type = CardType.my_malls;
            // The count starts at zero rather than null until it is set.
            this.todayTotalCount = 0;
        }

        @Override
        public Class getCardClass() {
            return null;
        }

        @Override
        public Card buildCardView(Context context) {
            return null;
        }
    }

    @Override
    public Class getCardClass() {
        return MyMallCard_.class;
    }

    @Override
    public Card buildCardView(Context context) {
        return MyMallCard_.build(context);
    }
}
