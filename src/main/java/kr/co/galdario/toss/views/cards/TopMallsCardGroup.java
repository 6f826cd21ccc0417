/*
 * Groups TopMallsCardData cards, with TopMallCardData as the child data type, in the card_group
 * layout; bind only delegates to CardGroup.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;

import ian.and.lib.IanUtil;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.card.TopMallsCardData;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.card_group)
public class TopMallsCardGroup extends CardGroup<TopMallsCardData, TopMallsCardData.TopMallCardData> {

    public TopMallsCardGroup(Context context) {
        super(context);
    }

    @Override
    public void bind(TopMallsCardData item) {
        super.bind(item);
    }

    /**
     * Gives every child the same handler height, whatever childCard or handler is passed: 40.0
     * converted through IanUtil.getPixel.
     */
    @Override
    protected int getHandlerHeight(Card childCard, View handler) {
        return IanUtil.getPixel(40.0F);
    }

}
