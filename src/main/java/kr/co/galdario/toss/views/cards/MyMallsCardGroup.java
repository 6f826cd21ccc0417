/*
 * Groups my-mall cards in the card_group layout. Every card gets the same handler height, and
 * before display the malls are ordered by today's total count, highest first; bind just delegates
 * to CardGroup.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;

import ian.and.lib.IanUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.card.MyMallsCardData;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.card_group)
public class MyMallsCardGroup extends CardGroup<MyMallsCardData, MyMallsCardData.MyMallCardData> {


    public MyMallsCardGroup(Context context) {
        super(context);
    }

    @Override
    public void bind(MyMallsCardData item) {
        super.bind(item);
    }

    @Override
    protected int getHandlerHeight(Card card, View handler) {
        // Same height for every card, regardless of the card or the handler view, converted by
        // IanUtil.getPixel.
        return IanUtil.getPixel(40.0f);
    }

    // Malls with the most items registered today come first
    @Override
    protected void initialSorting(List<MyMallsCardData.MyMallCardData> cards) {
        Collections.sort(cards, new Comparator<MyMallsCardData.MyMallCardData>() {
            @Override
            public int compare(MyMallsCardData.MyMallCardData lhs, MyMallsCardData.MyMallCardData rhs) {
                // Reversing the arguments gives descending order, so counts 3 and 7 sort as 7, 3;
                // each count must be non-null, or compareTo throws out of the sort.
                return rhs.getTodayTotalCount().compareTo(lhs.getTodayTotalCount());
            }
        });
    }

}
