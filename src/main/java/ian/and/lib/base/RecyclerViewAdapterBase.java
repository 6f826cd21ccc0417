/*
 * Adapter base for lists with a single view type. Subclasses create an item view and bind an item
 * to it. The base wraps views in holders, stores the items and sends fine-grained change notices
 * on add and remove.
 */
package ian.and.lib.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerViewAdapterBase<C extends View, I> extends RecyclerView.Adapter<ViewWrapper<C>> {
    protected List<I> items;

    public RecyclerViewAdapterBase() {
        super();
        items = new ArrayList<I>();
    }

    public RecyclerViewAdapterBase(List<I> items) {
        super();
        // The given list is stored as is, so outside changes to it alter the adapter without any
        // notice.
        this.items = items;
    }

    protected abstract void onBind(C itemView, I item, int pos);

    protected abstract C onCreateItemView(ViewGroup parent, int viewType);

    @Override
    public final ViewWrapper<C> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each created view is wrapped in a ViewWrapper that serves as the holder;
        // onBindViewHolder gets the view back from it.
        return new ViewWrapper<C>(onCreateItemView(parent, viewType));
    }

    @Override
    public final void onBindViewHolder(ViewWrapper<C> viewHolder, int pos) {
        C v = viewHolder.getView();
        I item = getItem(pos);
        onBind(v, item, pos);
    }

    public I getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(I item) {
        items.add(item);
        // The new item sits at size minus 1; for example, the fourth add reports position 3.
        notifyItemInserted(items.size() - 1);
    }

    public void addAll(Collection<I> items) {
        for (I item : items) {
            // Adds items one by one, so each gets its own insert notice.
            add(item);
        }
    }

    public void remove(int pos) {
        items.remove(pos);
        // Later items shift down by one. An out-of-range pos throws from the list before any
        // notice is sent.
        notifyItemRemoved(pos);
    }

    public void clear() {
        items.clear();
        // Clearing refreshes the whole list, since no single range describes the change.
        notifyDataSetChanged();
    }


}
