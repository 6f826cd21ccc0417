/*
 * List adapter over Card views for a drag-reorderable list. Each card maps to a stable id taken
 * from its index when the map was built. swapElements reorders the list while the ids travel with
 * their cards, until itemChanged rebuilds the map from the current order.
 */
package kr.co.galdario.toss.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

import kr.co.galdario.toss.utils.views.DynamicListView;
import kr.co.galdario.toss.views.cards.Card;

public class DragAdapter extends BaseAdapter implements DynamicListView.Draggable
{
    /**
     * Keyed by card, so an id follows the card across swaps rather than staying with the position.
     */
    HashMap<Card, Integer> mIdMap = new HashMap<Card, Integer>();
    List<Card> items;

    public DragAdapter(List<Card> arr)
    {
        this.items = arr;
        setup();
    }

    private void setup() {
        mIdMap.clear();
        for(int i = 0; i < this.items.size(); i++) {
            Card item = items.get(i);
            mIdMap.put(item, i);
        }
    }

    public void itemChanged() {
        setup();
    }

    final int INVALID_ID = -1;
    @Override
    public long getItemId(int position)
    {
        long itemId;
        // Positions outside the map's size return -1 instead of reaching items.get.
        if(position < 0 || position >= mIdMap.size())
        {
            itemId = INVALID_ID;

            return itemId;
        }

        Card item = (Card) getItem(position);
        itemId = mIdMap.get(item);

        return itemId;

    }

    @Override
    public void swapElements(int indexOne, int indexTwo)
    {
        Card temp = items.get(indexOne);
        items.set(indexOne, items.get(indexTwo));
        items.set(indexTwo, temp);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each card is itself the row view, so convertView is never reused.
        Card card = (Card)getItem(position);

        return card;
    }
}
