/*
 * Adapter base for lists that mix view types. Subclasses report a type for each position, create a
 * view for each type and bind items. The base wraps each view, makes it full width with its height
 * fitted to the content, and passes the type back when binding.
 */
package ian.and.lib.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerViewMultiTypeAdapterBase<I> extends RecyclerView.Adapter<ViewWrapper> {
    protected List<I> items;

    public RecyclerViewMultiTypeAdapterBase() {
        super();
        items = new ArrayList<I>();
    }

    protected abstract void onBind(View itemView, I item, int type, int pos);

    protected abstract View onCreateItemView(ViewGroup parent, int type);

    @Override
    public abstract int getItemViewType(int position);

    @Override
    public final ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewWrapper vw = new ViewWrapper(onCreateItemView(parent, viewType));
        // These params replace whatever the created view had, so every row's width matches the
        // list.
        vw.getView().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return vw;
    }

    @Override
    public final void onBindViewHolder(ViewWrapper viewHolder, int pos) {
        View v = viewHolder.getView();
        I item = getItem(pos);
        // The type is asked for again at bind time, so it must stay the same for a given position
        // between create and bind.
        onBind(v, item, getItemViewType(pos), pos);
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
        // Each add refreshes the whole list rather than one position.
        notifyDataSetChanged();
    }

    public void addAll(Collection<I> items) {
        this.items.addAll(items);
        // Adds the whole collection before a single refresh.
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
    }
}
