/*
 * Base for card models: each subclass carries a type, items and count, and builds its matching
 * Card view.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import java.util.List;

import kr.co.galdario.toss.views.cards.Card;
import lombok.Data;

@Data
public abstract class CardData<T> {
    CardType type;
    List<T> items;
    Integer count;

    abstract public Class getCardClass();
    abstract public Card buildCardView(Context context);
}
