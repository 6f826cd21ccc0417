/*
 * Model for the top-malls card. Its items are TopMallCardData entries, each carrying an id, a
 * demographic, a mall name and an image URL, and each itself holding Mall items. Only the outer
 * card maps to TopMallCard_, and the entries return null from both view methods.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.TopMallCard_;
import lombok.Data;

@Data
public class TopMallsCardData extends CardData<TopMallsCardData.TopMallCardData>{
    @Data
    public static class TopMallCardData extends CardData<Mall>{
        Integer id;
        String demographic;
        String mallName;
        String imageUrl;

        /**
         * Entries are tagged top_malls, while the outer card sets no type.
         */
        public TopMallCardData() {
            this.type = CardType.top_malls;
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
        return TopMallCard_.class;
    }

    @Override
    public Card buildCardView(Context context) {
        return TopMallCard_.build(context);
    }
}
