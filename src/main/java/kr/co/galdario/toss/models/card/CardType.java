/*
 * Kinds of card a CardData can report through its type field.
 */
package kr.co.galdario.toss.models.card;

public enum CardType {
    tutorial,
    my_malls,
    popup,
    top_categories,
    top_styles,
    top_malls,
    top_products,
    toss_feed,
    new_products,
    guide,
    total_products
}
