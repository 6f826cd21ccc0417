/*
 * Stacks the child cards of one CardData item in a FrameLayout, each offset down by the handler
 * heights of the cards after the first, with the first card drawn on top. bind builds a child Card
 * for every entry of item.getItems() through buildCardView, then updateStatus lays them out.
 * Tapping a visible handler moves that card to the front of the list and lays the stack out again.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.card.CardData;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.card_group)
public class CardGroup< T extends CardData, I extends CardData> extends Card<T> {
    /**
     * The order of this list is the display order: index 0 is the front card, and each handler's
     * tag is its index here.
     */
    List<Card> cards = new ArrayList<Card>();
    @ViewById(R.id.cardGroupContainer)
    protected FrameLayout cardGroupContainer;

    public CardGroup(Context context) {
        super(context);
    }

    @Override
    public void bind(T item) {
        super.bind(item);
        initViews();
        updateStatus();
    }

    public void initViews() {
        cards.clear();
        initialSorting(item.getItems());
        boolean isFirst = true;
        for(Object obj : item.getItems()) {
            CardData data = (CardData) obj;
            Card card = data.buildCardView(activity);
            card.bind(data);
            cards.add(card);
            // Only the first card is shown until updateStatus lays out the stack
            if (isFirst)
                cardGroupContainer.addView(card);
            isFirst = false;
        }
    }

    /**
     * Empty hook; subclasses may reorder the item's list here, before child cards are built from
     * it.
     */
    protected void initialSorting(List<I> cards) {

    }

    protected int getHandlerHeight(Card card, View handler) {
        // Both specs of 0 mean UNSPECIFIED, so the handler reports its natural height; the card
        // argument is there for overrides.
        handler.measure(0,0);
        return handler.getMeasuredHeight();
    }

    public void updateStatus() {
        int size = cards.size();
        int i = 0;
        int totalHandlerHeight = 0;
        // Starts from an empty container, so calling this again re-adds every card in the current
        // list order.
        cardGroupContainer.removeAllViews();
        for(Card card :cards) {
            View handler = card.getCardHandler();
            handler.setTag(i);
            int handlerHeight = getHandlerHeight(card, handler);
            // The front card's handler is hidden and ignores clicks; every other handler adds its
            // height to the offset. With three cards and 40 px handlers, the top margins come out
            // 0, 40 and 80.
            if (i != 0) {
                totalHandlerHeight += handlerHeight;

                handler.setOnClickListener(onHandlerClick);
                handler.setVisibility(VISIBLE);
            } else {
                handler.setVisibility(View.INVISIBLE);
                handler.setOnClickListener(onEmptyHandlerClick);
            }
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layout.topMargin = totalHandlerHeight;
            cardGroupContainer.addView(card, layout);
            i++;
        }
        // Bring cards forward from last to first so the first card ends on top
        for(i = 0; i < size; i++) {
            Card card = cards.get(size-i-1);
            cardGroupContainer.bringChildToFront(card);
        }
    }

    View.OnClickListener onHandlerClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With cards [A, B, C], tapping C's handler (tag 2) gives [C, A, B] before the
            // relayout.
            int pos = (Integer)v.getTag();
            Card card = cards.get(pos);
            cards.remove(pos);
            cards.add(0, card);
            updateStatus();
        }
    };

    View.OnClickListener onEmptyHandlerClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

}
