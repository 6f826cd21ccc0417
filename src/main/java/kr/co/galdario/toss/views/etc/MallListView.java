/*
 * Paged, filterable list of malls fetched through ApiManager. init wires the adapter, a scroll
 * trigger for the next page and a click handler that opens a product list for the tapped mall,
 * then loads the first page. baseQueryBuilder turns the current FilterParams into a 20-per-page
 * query; search and onActivityResult add a keyword query on top, and reset reloads the plain base
 * query. All of these end in loadItems, which shares status, lastQuery and items with its response
 * callbacks; init must run first because loadItems calls api.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import ian.and.lib.IanStringUtil;
import ian.and.lib.base.BaseItemAdapter;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.CurrentStatus;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.MallsResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.DeletedItem;
import kr.co.galdario.toss.models.Demographic;
import kr.co.galdario.toss.models.Keyword;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.cells.MallCell;
import kr.co.galdario.toss.views.cells.MallCell_;
import kr.co.galdario.toss.views.contents.HomeFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment_;

public class MallListView extends ListView {

	MallAdapter adapter;
	ApiManager api;

	TossNavigationActivity activity;

	FilterParams params;
	/**
	 * Query of the latest request; callbacks for any other query are ignored, and a null load
	 * pages on from this one.
	 */
	QueryBuilder lastQuery;

	/**
	 * Backing list shared with the adapter; it is cleared only when the answer to a reset load
	 * arrives.
	 */
	List<Mall> items = new LinkedList<Mall>();
	CurrentStatus status = new CurrentStatus();
	/**
	 * When set, only malls whose name starts with it are kept from each page. baseQueryBuilder
	 * clears it, so callers set it after building the query.
	 */
	String searchKeyword = null;

	/**
	 * Set once a load leaves the list empty, so the fallback reload of the base query runs once
	 * and not again if that reload is empty too.
	 */
	boolean reallyNoResults = false;

	public FilterParams getParams() {
		return params;
	}

	List<Keyword> keywords;
	List<Demographic> demographics;

	public List<Keyword> getKeywords() {
		return keywords;
	}

	public List<Demographic> getDemographics() {
		return demographics;
	}
	/**
	 * Shared with every cell; at the start of each reset load every id in it is marked deleted as
	 * a NewMall in the database.
	 */
	Set<Integer> seenNewMallBucket = new HashSet<Integer>();


	class MallAdapter extends BaseItemAdapter<MallCell, Mall> {

		public MallAdapter(List<Mall> items) {
			super(items);
		}

		@Override
		public MallCell inflateView() {
			MallCell cell = MallCell_.build(activity);
			// All cells get the same set, so ids added from any cell are seen by loadItems.
			cell.setBucket(seenNewMallBucket);
			return cell;
		}

		@Override
		public void bind(MallCell cell, int position, Mall item) {
			cell.bind(item, activity, api);
			cell.setSearchTab(isSearchTab);
		}

	}

	public MallListView(Context context) {
		super(context);

		adapter = new MallAdapter(items);
	}

	public MallListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		adapter = new MallAdapter(items);
	}

	public MallListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		adapter = new MallAdapter(items);
	}

	/**
	 * Read in bind, so a change shows on the next notifyDataSetChanged.
	 */
	boolean isSearchTab = false;
	public void setSearchTab(boolean isSearchTab) {
		this.isSearchTab = isSearchTab;
	}

	/**
	 * Rebinds visible cells without sending a new request.
	 */
	public void onResume(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the filters with the returned ones and reloads from page 1 with the keyword
	 * applied.
	 */
	public void onActivityResult(FilterParams filterParams, String keyword) {
		// GA
		this.params = filterParams;
		GA.event(GAEventCategory.MallSearch, GAEventAction.Filter, filterParams.getSortType() + "^" + filterParams.getDemographics() + "^" + filterParams.getKeywords());

		QueryBuilder qb = baseQueryBuilder();
		searchKeyword = keyword;

		if(!IanStringUtil.isEmpty(searchKeyword)){
			GA.event(GAEventCategory.MallSearch, GAEventAction.Search, searchKeyword);
		}

		qb.setQueryString(keyword, new String[]{
				"mall_name", "keywords", "demographics",
				"mall_name.ngram", "keywords.ngram", "demographics.ngram"});
		loadItems(qb);
	}

	public void reset() {
		loadItems(baseQueryBuilder());
	}

	public void init(ApiManager api, TossNavigationActivity activity, FilterParams params) {
		this.params = params;

		this.api = api;
		this.activity = activity;
		setAdapter(adapter);

		setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// Example: first 30 and 10 visible give 40; with 40 or 45 rows a next-page load
				// starts, provided no load is running and the end has not been reached.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (
						(lastInScreen == totalItemCount || lastInScreen == totalItemCount - 5) &&
						!status.loadingLock.get() &&
						!status.isEnd.get()) {

					loadItems(null);
				}

			}
		});

		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes items directly, which holds while the list has no
				// header rows.
				Mall item = items.get(position);
				GA.event(GAEventCategory.MallSearch, GAEventAction.ProductListView, item.getMallName());

				FilterParams params = new FilterParams();
				params.getBaseMalls().add(item.getMallName());
				ProductListFragment frag = ProductListFragment_.builder().params(params).topMsg(item.getMallName()).build();
				frag.setFromSearch(true);
				frag.setScreenName(ProductListFragment.ScreenName.ProductList);
				activity.push(frag);
			}
		});

		loadItems(baseQueryBuilder());
	}

	public QueryBuilder baseQueryBuilder() {
		searchKeyword = null;

		QueryBuilder queryBuilder = new QueryBuilder();
		// 20 per page from page 1; loadItems overwrites the page number on every request.
		queryBuilder.setPagination(20, 1);
		if (params != null) {
			queryBuilder.setFilters(params);

			FilterParams.SortType sortType = params.getSortType();
			switch (sortType) {
			case LowPrice:
				queryBuilder.addSort("average_product_price", "asc");
				break;
			case HighPrice:
				queryBuilder.addSort("average_product_price", "desc");
				break;
			case Hot:
				queryBuilder.addSort("current_score", "desc");
				break;
			case UpdateTime:
				queryBuilder.addSort("updated_at", "desc");
				break;
			case NameAsc:
				queryBuilder.addSort("mall_name", "asc");
				break;
			case Count:
				queryBuilder.addSort("item_count", "desc");
				break;
			// Any other sort type adds no sort clause.
			default:
			}
		}

		// These two parameters are set whether or not params exist.
		queryBuilder.setRawParam("count", "true");
		queryBuilder._addFilter("hidden", "false");
		return queryBuilder;
	}

	/**
	 * Drops demographic and keyword filters but keeps the rest of params such as the sort type;
	 * params must be non-null here.
	 */
	public synchronized void search(String keyword) {
		params.getDemographics().clear();
		params.getKeywords().clear();

		QueryBuilder qb = baseQueryBuilder();
		searchKeyword = keyword;

		if(!IanStringUtil.isEmpty(searchKeyword)){
			GA.event(GAEventCategory.MallSearch, GAEventAction.Search, searchKeyword);
		}
		qb.setQueryString(keyword, new String[]{
				"mall_name", "keywords", "demographics",
				"mall_name.ngram", "keywords.ngram", "demographics.ngram"});
		loadItems(qb);
	}

	/**
	 * A non-null query starts over at page 1, even while a load is on its way, whose answer is then
	 * dropped. A null one fetches the next page of lastQuery. The lock is released in onSuccess or
	 * onError.
	 */
	public synchronized void loadItems(QueryBuilder q) {	
		if (!status.loadingLock.get() || q != null) {
			status.loadingLock.set(true);
			// Example: search passes a query, so the page becomes 1 and isEnd is cleared; the
			// scroll trigger passes null, so a list on page 1 asks for page 2 of lastQuery.
			boolean reset = q != null;
			final boolean resetLoad = reset;

			if (reset) {
				status.isEnd.set(false);
				for (Integer id : seenNewMallBucket){
					TossApp.dbHelper.setDeleteItem(id, DeletedItem.Type.NewMall);
				}
			}

			if (q != null) {
				status.currentPage = 1;
			} else if (lastQuery == null) {
				// No earlier query exists, so a null load starts from the base query without
				// advancing currentPage.
				q = baseQueryBuilder();
			}	else {
				q = lastQuery;
				status.currentPage++;
			}
			q.setPage(status.currentPage);
			lastQuery = q;
			final QueryBuilder sentQuery = q;

			log.info(q.queryString());

			api.getMalls(q, new ApiResponse<MallsResponse>() {

				@Override
				public void onSuccess(MallsResponse result) {
					// Drops answers to any query sent before the latest one.
					if (sentQuery != lastQuery) return;
					if (resetLoad) {
						status.downloadedItemsCount = 0;
						items.clear();
					}
					// Counts every mall returned, including those filtered out below, so isEnd
					// compares the server total with what was fetched. Example: total 45 over
					// pages of 20, 20 and 5 reaches 45 and stops paging.
					status.downloadedItemsCount += result.getMalls().size();

					if (result.getTotal().intValue() <= status.downloadedItemsCount) {
						status.isEnd.set(true);
					}

					if (demographics == null) {
						demographics = result.getDemographicsCounts();
						keywords = result.getKeywordsCounts();
					}

					for (Mall m : result.getMalls()) {
						if (m.isValid()) {
							// The mall added is whatever dbHelper.get returns for the one
							// received.
							m = TossApp.dbHelper.get(m);
							if (searchKeyword != null) {
								if (m.getMallName().startsWith(searchKeyword)) {
									items.add(m);
								}
							} else {
								items.add(m);
							}
						}
					}
					// The lock is released before the fallback reload below, which takes it again.
					status.loadingLock.set(false);

					// On the first empty result one reload of the base query runs, which also
					// clears searchKeyword so the next page is not filtered by name; the toast
					// shows in both cases.
					if(items.size()==0){
						if (!reallyNoResults) {
							HomeFragment.noMallSearchResult = true;
							reallyNoResults = true;
							loadItems(baseQueryBuilder());
						}
						Toast.makeText(activity, R.string.noSearchResult, Toast.LENGTH_SHORT).show();
					} else {
						reallyNoResults = false;
					}

					adapter.notifyDataSetChanged();
				}

				@Override
				public void onError(ApiError error) {
					// Errors for an outdated query are ignored so they cannot change the current
					// paging state.
					if (sentQuery != lastQuery) return;
					// The next load asks for the failed page again.
					status.currentPage--;
					status.loadingLock.set(false);
					api.baseErrorHandle(error, activity);
				}

			});
		}
	}
}
