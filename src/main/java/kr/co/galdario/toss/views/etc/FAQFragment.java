/*
 * Shows frequently asked questions read from a bundled JSON resource, with a spinner that narrows
 * the list by category. onAfterViews parses the raw resource with Gson into items, collects the
 * distinct type values as spinner entries, and hands items to an expandable list adapter. In that
 * adapter each question is a group and its answer is the group's single child. Picking a spinner
 * entry collapses every group, then gives the adapter either items itself or a filtered copy, so
 * items is not changed after loading.
 */
package kr.co.galdario.toss.views.etc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.FAQItem;
import kr.co.galdario.toss.views.cells.faq.FAQChildCell;
import kr.co.galdario.toss.views.cells.faq.FAQChildCell_;
import kr.co.galdario.toss.views.cells.faq.FAQGroupCell;
import kr.co.galdario.toss.views.cells.faq.FAQGroupCell_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_faq)
public class FAQFragment extends TossNavigationFragment {

	/**
	 * Fixed name this screen reports through the base fragment.
	 */
	@Override
	public String screenName() {
		return "FAQ";
	}

	@ViewById(R.id.expandableListView)
	ExpandableListView listView;

	@ViewById(R.id.spinner)
	Spinner spinner;

	/**
	 * Full list parsed in onAfterViews; the spinner filter builds new lists from it and leaves it
	 * as loaded.
	 */
	List<FAQItem> items;

	/**
	 * Each FAQItem is one group whose answer is its only child, so getChild returns the same item
	 * as getGroup and getChildrenCount is fixed at 1.
	 */
	public class BaseExpandableAdapter extends BaseExpandableListAdapter {

		private List<FAQItem> groupList = null;

		public BaseExpandableAdapter(List<FAQItem> list) {
			groupList = list;
		}

		/**
		 * Replaces the shown list by reference and redraws; the spinner passes either items itself
		 * or a fresh filtered list.
		 */
		public void setItems(List<FAQItem> items) {
			groupList = items;
			notifyDataSetChanged();
		}

		/**
		 * Walks the groups of the list currently held, which is why the listener calls it before
		 * setItems swaps in a new one.
		 */
		public void collapseAll() {
			for(int i=0; i < getGroupCount(); i++){
				listView.collapseGroup(i);
			}
		}

		@Override
		public FAQItem getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			FAQGroupCell cell;
			// The cast holds because this adapter only creates FAQGroupCell views for group rows.
			if(convertView != null){
				cell = (FAQGroupCell)convertView;
			} else {
				cell = FAQGroupCell_.build(getActivity());
			}
			FAQItem item = getGroup(groupPosition);
			cell.bind(item.Q);
			return cell;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			FAQChildCell cell;
			if(convertView != null){
				cell = (FAQChildCell)convertView;
			} else {
				// Same reuse rule as group rows, with FAQChildCell views showing the answer text.
				cell = FAQChildCell_.build(getActivity());
			}
			FAQItem item = getGroup(groupPosition);
			cell.bind(item.A);
			return cell;
		}

		@Override
		public FAQItem getChild(int groupPosition, int childPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	@Override
	protected void onAfterViews() {
		super.onAfterViews();
		getHeader().setTitle(getString(R.string.FAQ));
		// The stream is closed once Gson has read it; a failure to close is ignored because items
		// is already built.
		InputStream is = getResources().openRawResource(R.raw.faq);
		Gson gson = new Gson();
		items = gson.fromJson(new InputStreamReader(is), new TypeToken<List<FAQItem>>(){}.getType());
		try {
			is.close();
		} catch (IOException e) {
		}

		// Entry 0 is a fixed label meaning no filter, and each distinct type follows in first-seen
		// order. Example: types A, B, A give the label, then A, then B.
		final List<String> types = new ArrayList<String>();

		types.add("전체");
		for(FAQItem item : items){
			if(!types.contains(item.type)){
				types.add(item.type);
			}
		}

		final BaseExpandableAdapter adapter = new BaseExpandableAdapter(items);

		listView.setAdapter(adapter);

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, R.id.TextView, types);
		spinner.setAdapter(typeAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				adapter.collapseAll();
				// Position 0 is the fixed label added first, which restores the full list.
				if(position == 0){
					adapter.setItems(items);
				} else {
					// Spinner positions line up with types, so position 2 selects the second
					// distinct type and keeps only items whose type equals it.
					String type = types.get(position);
					ArrayList<FAQItem> newItems = new ArrayList<FAQItem>();
					for(FAQItem item:items){
						if(item.type.equals(type)){
							newItems.add(item);
						}
					}
					adapter.setItems(newItems);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
}
