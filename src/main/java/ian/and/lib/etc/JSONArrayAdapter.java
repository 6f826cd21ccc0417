/*
 * Supplies an Android list adapter backed by a JSONArray, leaving view creation to subclasses,
 * which can use the stored inflater and context. The count and item lookup always read the current
 * array, so setItems swaps the data, though it does not notify observers itself.
 */
package ian.and.lib.etc;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JSONArrayAdapter extends BaseAdapter {
    private JSONArray items;
    private Context context;

    private LayoutInflater layoutInflater;

    public JSONArrayAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public JSONArrayAdapter(Context context, JSONArray items) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array, as left by the one-argument constructor, counts as empty.
        return items == null ? 0 : items.length();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position yields null because the JSONException is swallowed.
        Object object = null;
        try {
            object = items.get(position);
        } catch (JSONException e) {
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and are not stable across
        // setItems.
        return position;
    }

    public JSONArray getItems() {
        return items;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public Context getContext() {
        return context;
    }

    public void setItems(JSONArray jArray){
        items = jArray;
    }
}
