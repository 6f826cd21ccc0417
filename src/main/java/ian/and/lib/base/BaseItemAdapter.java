/*
 * A BaseAdapter over a list whose subclasses supply view creation and binding. getView reuses
 * convertView when one is given, otherwise calls inflateView, then binds the item at that
 * position.
 */
package ian.and.lib.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Keeps the caller's list, not a copy. Changes made outside show after notifyDataSetChanged.
 */
public abstract class BaseItemAdapter<V extends View, I> extends BaseAdapter {
    protected List<I> items;

    public BaseItemAdapter(List<I> items) {
        this.items = items;
    }

    public abstract V inflateView();

    public abstract void bind(V cell, int position, I item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public I getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when the item moves in the list.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every convertView was made by this adapter's inflateView.
        V cell = convertView != null ? (V) convertView : inflateView();
        bind(cell, position, items.get(position));
        return cell;
    }
}
