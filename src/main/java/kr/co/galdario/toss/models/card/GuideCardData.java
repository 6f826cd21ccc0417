/*
 * Model for a guide card that shows a title, text and a button linking to a URL, drawn by
 * GuideCard_.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.GuideCard_;
import lombok.Data;

@Data
public class GuideCardData extends CardData{
    public enum GuideType{
        playstore,
        improvement,
        mymall
    }
    String url;
    String title;
    String text;
    String buttonText;
    GuideType guideType;

    public GuideCardData() {
        super();
        this.type = CardType.guide;
    }

    /**
     * Sets type to guide, like the no-argument constructor. The arguments come in the order title,
     * text, url, buttonText, which differs from the field order.
     */
    public GuideCardData(GuideType guideType, String title, String text, String url, String buttonText) {
        super();
        this.type = CardType.guide;
        this.guideType = guideType;
        this.title = title;
        this.text = text;
        this.url = url;
        this.buttonText = buttonText;
    }

    @Override
    public Class getCardClass() {
        return GuideCard_.class;
    }

    @Override
    public Card buildCardView(Context context) {
        return GuideCard_.build(context);
    }
}
