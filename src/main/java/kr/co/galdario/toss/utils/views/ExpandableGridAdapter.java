/*
 * Shows each group of an expandable list as a single child row holding a GridView, so one group
 * can display many items. Each group's grid gets its own inner adapter, created on first use and
 * cached by group position. The inner adapter passes every request back to the outer adapter, so
 * subclasses only supply the column count, grid inflation, item count and item views.
 */
package kr.co.galdario.toss.utils.views;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableGridAdapter<br>
 * BaseExpandableListAdapter 를 사용하면서 그 Child 를 여러개를 표현하고 싶을때<br>
 * Child 에 GridView 를 통하여 표현하기 위해 사용한다.
 */
abstract public class ExpandableGridAdapter extends BaseExpandableListAdapter {
    /**
     * Grid adapters keyed by group position; getAdapter fills this lazily and records each new key
     * in groupIds, and the two setters replace both collections.
     */
    SparseArray<InnerGridAdapter> adapters = new SparseArray<InnerGridAdapter>();
    List<Integer> groupIds = new ArrayList<Integer>();

    public void setAdapters(SparseArray<InnerGridAdapter> adapters) {
        this.adapters = adapters;
    }

    public void setGroupIds(List<Integer> groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * Holds one group number and forwards each count, item, id and view call to the outer adapter
     * with it, so one inner adapter serves exactly one group's grid.
     */
    class InnerGridAdapter extends BaseAdapter {
        int groupId = 0;

        public InnerGridAdapter(int groupid) {
            groupId = groupid;
        }

        @Override
        public int getCount() {
            return getGridChildrenCount(groupId);
        }

        @Override
        public Object getItem(int position) {
            return getChild(groupId, position);
        }

        @Override
        public long getItemId(int position) {
            return getChildId(groupId, position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getGridChildView(groupId, position, convertView, parent);
        }
    }

    /**
     * Returns the cached adapter or creates and caches one, so repeated calls for the same group
     * reuse one instance.
     */
    private InnerGridAdapter getAdapter(int groupId) {
        InnerGridAdapter adapter = adapters.get(groupId);
        if(adapter == null) {
            adapter = new InnerGridAdapter(groupId);
            adapters.put(groupId, adapter);
            groupIds.add(groupId);
        }
        return adapter;
    }

    /**
     * Each group has exactly one child, the whole grid.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Each open grid listens to its own inner adapter, so every cached one is notified after the
     * list itself.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for(Integer groupId : groupIds) {
            InnerGridAdapter adapter = getAdapter(groupId);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GridView gridView = (GridView) (convertView == null ? gridViewInflate() : convertView);
        int numColumns =getGridColumnNum();
        gridView.setNumColumns(numColumns);
        InnerGridAdapter adapter = getAdapter(groupPosition);
        // The adapter is set only when a recycled grid belongs to another group, so rebinding the
        // same group does not reset its grid.
        if(gridView.getAdapter() != adapter) {
            gridView.setAdapter(adapter);
        }

        // Item height comes from the view at position 0, measured with both specs 0 (unspecified),
        // and is applied to every row.
        ViewGroup ImageLayout = (ViewGroup) adapter.getView(0, null, gridView);
        ImageLayout.measure(0, 0);
        int ItemHeight = ImageLayout.getMeasuredHeight();

        //  높이 찾기...
        final int count = adapter.getCount();
        // Rows are the item count divided by columns, rounded up: 7 items in 3 columns give 2 + 1
        // = 3 rows times the item height.
        int height;
        // (전체 / 한 줄에 그리는 개수) + (나머지 있으면 1 없으면 0)
        height = ((count / numColumns) + (count % numColumns != 0 ? 1 : 0)) * ItemHeight;
        // 높이 설정
        gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
        return gridView;
    }

    /**
     * 여기서는 컬럼 개수만 알려주면 된다.<br>
     * 높이는 알아서 잴거야...<br>
     * 컬럼 사이 간계 넣으려면 고생해서 그려
     */
    public abstract int getGridColumnNum();

    /**
     * Supplies the GridView for a new child row when no view is recycled.
     */
    public abstract GridView gridViewInflate();

    public abstract int getGridChildrenCount(int groupPosition);

    public abstract View getGridChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);
}
