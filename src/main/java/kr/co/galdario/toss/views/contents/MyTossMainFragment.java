/*
 * Shows the user's tossed products in a paged list and lets them narrow it with a filter bar: two
 * category buttons, a sort button and a tag button, each opening one of several mutually exclusive
 * panels tracked by containerName. Every filter path edits the shared params, then calls
 * baseQueryBuilder and loadItems with a fresh builder, which restarts at page 1. Scrolling near
 * the end calls loadItems(null) to fetch the next page from lastQuery. The scroll path and the
 * filter paths share the status paging state (loadingLock, isEnd, currentPage) and the items list.
 * Swiping a row away removes it at once, calls tossCancel, and puts the row back if that call
 * fails. Tag checkboxes edit selectedItems, which is copied into realSelectedItems and params only
 * when the confirm button is pressed.
 */
package kr.co.galdario.toss.views.contents;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.timroes.android.listview.EnhancedListView;

import ian.and.lib.base.BaseItemAdapter;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.CurrentStatus;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.ProductsResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.TreeModel;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.utils.views.ExpandableGridAdapter;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.cells.CategorytSearchCell;
import kr.co.galdario.toss.views.cells.CategorytSearchCell_;
import kr.co.galdario.toss.views.cells.FilterChildCell;
import kr.co.galdario.toss.views.cells.FilterChildCell_;
import kr.co.galdario.toss.views.cells.FilterGroupCell;
import kr.co.galdario.toss.views.cells.FilterGroupCell_;
import kr.co.galdario.toss.views.cells.FilterHeaderCell;
import kr.co.galdario.toss.views.cells.FilterHeaderCell_;
import kr.co.galdario.toss.views.cells.MyTossItemCell;
import kr.co.galdario.toss.views.cells.MyTossItemCell_;
import kr.co.galdario.toss.views.orders.CartListFragment_;
import kr.co.galdario.toss.views.orders.OrderListFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mytoss_main)
public class MyTossMainFragment extends TossNavigationFragment<MainActivity> {

	// region ENum
	public enum ContainerName{
		/**
		 * Each value names one panel under the filter bar. initContainers stores the value as that
		 * panel's view tag, and showContainer reads the tag back into containerName.
		 */
		MyTossList, FirstCategory01, FirstCategory02, SecondCategory, Lineup, Tag
	}
	// endregion
	
	// region View
	@ViewById(R.id.myTossContainer)
	LinearLayout myTossContainer;
	
	/**
	 * Holds the first-level style list. firstCategoryContainer02 holds the second-level list for
	 * the picked first-level style.
	 */
	@ViewById(R.id.firstCategoryContainer01)
	RelativeLayout firstCategoryContainer01;
	
	@ViewById(R.id.firstCategoryContainer02)
	RelativeLayout firstCategoryContainer02;

	@ViewById(R.id.secondCategoryContainer)
	RelativeLayout secondCategoryContainer;

	@ViewById(R.id.lineupContainer)
	LinearLayout lineupContainer;
	
	@ViewById(R.id.firstListView01)
	ListView firstListView01;
	
	@ViewById(R.id.firstListView02)
	ListView firstListView02;

	@ViewById(R.id.secondListView)
	ListView secondListView;
	
	/**
	 * The main product list. It is backed by items through adapter and supports swipe-to-dismiss.
	 */
	@ViewById(R.id.listView)
	EnhancedListView listView;
	
	@ViewById(R.id.emptyContainer)
	RelativeLayout emptyContainer;
	
	/**
	 * Shown while the last response had a non-zero total. emptyContainer is shown instead when the
	 * total is 0, and setEmptyView and setMyTossView swap the two.
	 */
	@ViewById(R.id.totalContainer)
	LinearLayout totalContainer;
	
	@ViewById(R.id.categoryBtn01)
	TextView categoryBtn01;
	
	@ViewById(R.id.categoryBtn02)
	TextView categoryBtn02;
	
	@ViewById(R.id.lineupBtn)
	ImageView lineupBtn;
	
	@ViewById(R.id.tagBtn)
	ImageView tagBtn;
	
	@ViewById(R.id.topInfoTextView)
	TextView topInfoTextView;
	
	@ViewById(R.id.tagContainer)
	LinearLayout tagContainer;

	@ViewById(R.id.tagGridView)
	ExpandableListView tagGridView;
	
	@ViewById(R.id.tagConfirmButton)
	Button tagConfirmButton;
	
	@ViewById(R.id.tossExplainTextView)
	TextView tossExplainTextView;
	
	@ViewById(R.id.lineupConfirmButton)
	Button lineupConfirmButton;

	@ViewById(R.id.lineup_radio_group)
	RadioGroup radioGroup;
	
	/**
	 * Kept between calls so that showTopInfo can stop a running fade before it starts a new
	 * message.
	 */
	AnimatorSet animatorSet;
	
	/**
	 * Label text put back on the category buttons when their panel closes. It starts as the
	 * placeholder label and is overwritten by each pick in showMyTossList.
	 */
	String savedFirstCategoryString = "카테고리";
	String savedSecondCategoryString = "상세분류";
	
	/**
	 * The chosen name at each depth. An empty string means nothing is chosen at that depth, and
	 * setTopInfoString stops its breadcrumb at the first empty one.
	 */
	String firstCategoryString01 = "";
	String firstCategoryString02 = "";
	String secondCategoryString = "";
	
	/**
	 * Which depths are currently chosen. categoryBtn02 opens the detail list only while
	 * firstCategorySelected02 is true.
	 */
	boolean firstCategorySelected01 = false;
	boolean firstCategorySelected02 = false;
	boolean secondCategorySelected = false;
	
	// endregion
	
	// region Variables
	Animation fadeInAnimation;
	/**
	 * True exactly while myTossContainer is the panel on screen; showContainer sets it.
	 */
	boolean isMyTossList = true;
	/**
	 * When false, the next successful response keeps the previous tag and keyword counts, so
	 * applying tags does not shrink the tag grid. It is set back to true after every success.
	 */
	boolean isStyleSearch = true;
	/**
	 * Set for next-page loads, so that those responses leave tagCounts and eventKeywordCounts
	 * untouched.
	 */
	boolean isMoreLoad = false;
	
	/**
	 * The panel currently open. The button listeners and onBackPressed branch on it.
	 */
	ContainerName containerName = ContainerName.MyTossList;
	
	/**
	 * Mutated in place by loading, dismissing and undoing. The same list object backs adapter, so
	 * each change is followed by notifyDataSetChanged.
	 */
	List<Product> items = new ArrayList<>();
	MyTossAdapter adapter = new MyTossAdapter(items);
	
	CategorySearchAdapter firstListAdapter01;
	CategorySearchAdapter firstListAdapter02;
	CategorySearchAdapter secondListAdapter;
	TagGridAdapter tagGridAdapter;
	
	/**
	 * The active filter. baseQueryBuilder overwrites it on every call, so the last builder made
	 * always matches it.
	 */
	FilterParams params; 
	QueryBuilder queryBuilder;
	/**
	 * The builder of the most recent load. loadItems(null) reuses it with the next page number.
	 */
	QueryBuilder lastQuery;
	
	/**
	 * Entries can be a group name, which stands for every child of that group; the click handler
	 * in getGridChildView keeps that form.
	 */
	Set<String> selectedItems; // 필터링을 위한 태크 set . 체크박스 누를 때 처리
	Set<String> realSelectedItems; // 실제 필터링에 적용되는 태그 set. 적용 버튼 클릭시 selectedItems를 복사
	
	/**
	 * categories and styles are filled only while null, so they keep the first response's full
	 * tree. onFragmentResume nulls styles to force a refill.
	 */
	List<Category> categories;
	List<Category> styles;
	List<Category> tagCounts;
	/**
	 * Replaced on first-page loads that are not tag searches. eventKeywordCounts is the keyword
	 * counterpart of tagCounts.
	 */
	List<Category> eventKeywordCounts;
	/**
	 * Rebuilt on every response as a flat list of header entries and groups. TagGridAdapter reads
	 * it as its group list.
	 */
	List<Category> sumCounts;
	
	/**
	 * The sort picked in the radio group. It is applied to params only when lineupConfirmButton is
	 * pressed.
	 */
	FilterParams.SortType selectedSortType = FilterParams.SortType.UpdateTime;
	// endregion
	
	@FragmentArg
	String topMsg = null;
	
	/**
	 * Copied from the response total and lowered by one after each successful cancel. updateHeader
	 * shows it.
	 */
	int currentTossCount = 0;
	public void setContainerName(ContainerName containerName){
		this.containerName = containerName;
	}
	
	/**
	 * Builds the header title from the count. For example, a count of 3 gives the myToss string
	 * followed by "(3)", while 0 gives the bare string.
	 */
	void updateHeader(){
		String headerString = "";
		if(currentTossCount == 0){
			headerString =  getString(R.string.myToss);
		}else{
			headerString =  getString(R.string.myToss) + "(" + currentTossCount + ")";
		}
		getHeader().setTitle(headerString);
	}
	
	/**
	 * Stored as the view tag of both category buttons. ViewIsOn means the button's list panel is
	 * open, and the click listeners read the tag to choose between opening and closing.
	 */
	public enum ViewStatus{
		ViewIsOn, ViewIsOff, ViewIsDisabled
	}
	
	/**
	 * Paging state shared between the scroll listener and loadItems: a load lock, an end flag, the
	 * current page and the count downloaded so far.
	 */
	CurrentStatus status = new CurrentStatus();

	@Override
	public String screenName() {
		return "MyTOSS";
	}
	
	// region Fragment Method
	
	public static boolean forceReload = true;
	/**
	 * The static forceReload starts true, so the first resume loads the list. Because the field is
	 * static, another class can set it to force a reload on the next resume. Nulling styles makes
	 * the next response refill the style tree.
	 */
	@Override
	public void onFragmentResume() {
		System.out.println("onFragmentResume()");
		super.onFragmentResume();
		
		if(forceReload){
			forceReload = false;
			styles = null;
			// A new FilterParams also replaces this.params, so a forced reload drops any filters
			// that were on screen.
			QueryBuilder queryBuilder = baseQueryBuilder(new FilterParams());
			loadItems(queryBuilder);
		}
		
		setTopInfoString();
		showTopInfo(topMsg);
	}

	@Override
	protected void onAfterViews() {
		super.onAfterViews();
		
		getHeader().addButton(false, "주문확인", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseActivity().push(OrderListFragment_.builder().build());
			}
		});
		
		init();
		getHeader().setTitle( getString(R.string.myToss));
		initContainers();
	}
	
	/**
	 * Runs only while the empty panel is hidden, so repeated zero-total responses do not replay
	 * the fade.
	 */
	public void setEmptyView(){
		if(emptyContainer.getVisibility() == View.GONE){
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
			fadeInAnimation.setDuration(500);
			
			AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
			fadeOutAnimation.setDuration(200);
			
			totalContainer.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
			
			totalContainer.startAnimation(fadeOutAnimation);
			emptyContainer.startAnimation(fadeInAnimation);
		}
	}
	
	/**
	 * The mirror of setEmptyView: it brings the list back with the same 200 ms and 500 ms fades,
	 * and only when the list panel is hidden.
	 */
	public void setMyTossView(){
		if(totalContainer.getVisibility() == View.GONE){
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
			fadeInAnimation.setDuration(500);
			
			AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
			fadeOutAnimation.setDuration(200);
			
			emptyContainer.setVisibility(View.GONE);
			totalContainer.setVisibility(View.VISIBLE);
			
			emptyContainer.startAnimation(fadeOutAnimation);
			totalContainer.startAnimation(fadeInAnimation);
		}
	}
	
	public void init(){
		listView.setAdapter(adapter);
		
		// With these flags the image loader keeps loading during a normal scroll and pauses only
		// during a fling. The subclass adds paging on top of that.
		PauseOnScrollListener onScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
				// The next page loads when the last visible row hits one of two exact values. For
				// example, with 40 rows, a first visible index of 32 and 8 visible rows gives 40,
				// which equals the total; 35 also triggers because it equals 40 minus 5.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if((lastInScreen == totalItemCount || lastInScreen == totalItemCount - 5)){
					// The lock keeps one request in flight and isEnd stops paging once the total
					// is reached. Passing null asks for the next page of lastQuery.
					if(!status.loadingLock.get() && !status.isEnd.get()){
						loadItems(null);
					}
				}
			}
		};
		
		listView.setOnScrollListener(onScrollListener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final Product item = items.get(position);
				
				GA.event(GAEventCategory.MyTOSS, GAEventAction.ProductView, item.getId() + "^" + item.getProductDetailLinkMobile(), item.getProductPrice().longValue());
				
				ProductDetailFragment frag = ProductDetailFragment_.builder().productId(item.getId()).build();
				frag.setScreenName(ProductDetailFragment.ScreenName.ProductDetail);
				getBaseActivity().push(frag);
			}
		});
		
		// Rows can be swiped only toward the start side, and only the child view with id front
		// moves during the swipe.
		listView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
		
		listView.setSwipingLayout(R.id.front);
		// Removes the row before the server answers. On success, the count and header are lowered;
		// on failure, the same product is inserted back at its old index. Returning null offers
		// EnhancedListView no undo action.
		listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
			@Override
			public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int
					position) {
				final Product item = items.get(position);
				
				items.remove(position);
				adapter.notifyDataSetChanged();
				
				final int pos = position;
				
				getAPI().tossCancel("" + item.getId(), new ApiResponse<String>() {
					@Override
					public void onSuccess(String result) {

						GA.event(GAEventCategory.MyTOSS, GAEventAction.ProductDelete, item.getId() + "^" + item.getProductDetailLinkMobile());
						item.updateTime();
						TossApp.dbHelper.get(item);
						currentTossCount--;
						updateHeader();
						((MainActivity) getActivity()).updateTossCount(false);
					}

					@Override
					public void onError(ApiError error) {
						items.add(pos, item);
						adapter.notifyDataSetChanged();
						getAPI().baseErrorHandle(error, getActivity());
					}
				});

				return null;
			}
		});
		
		listView.enableSwipeToDismiss();
		
		// Decides per gesture whether a swipe may dismiss. Once the finger has moved more than 10
		// px and the vertical move is larger, swiping is disabled so the list can scroll. For
		// example, dx 4 and dy 15 disables it, while dx 15 and dy 4 leaves it on. Returning false
		// lets the list still handle every event.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			private float lastX = 0;
			private float lastY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					lastX = event.getX();
					lastY = event.getY();

					listView.enableSwipeToDismiss();

				} else if (action == MotionEvent.ACTION_MOVE) {

					float curX = event.getX();
					float curY = event.getY();

					float dx = Math.abs(lastX - curX);
					float dy = Math.abs(lastY - curY);

					if (dx > 10 || dy > 10) {
						if (dx < dy) {
							listView.disableSwipeToDismiss();
						}
					}
				} else {
					// Up, cancel and any other action turn swiping back on for the next gesture.
					listView.enableSwipeToDismiss();
				}

				return false;
			}
		});
	}


	// endregion
	
	// region Network
	public QueryBuilder baseQueryBuilder(FilterParams params){
		this.params = params;
		
		QueryBuilder queryBuilder = new QueryBuilder();
		
		queryBuilder.setPagination(40, 1);
		queryBuilder.setRawParam("count", "true");

		// A null argument leaves the query with no filters and no sort.
		if(params != null){ //필터 적용된 상태면
			queryBuilder.setFilters(params);
			
			FilterParams.SortType sortType = params.getSortType();
			
			// NameAsc and Count fall to default and add no sort.
			switch (sortType) {
				case UpdateTime:
					queryBuilder.addSort("updated_at", "desc");
					break;
					
				case LowPrice:
					queryBuilder.addSort("product_price", "asc");
					break;
					
				case HighPrice:
					queryBuilder.addSort("product_price", "desc");
					break;
					
				case Hot:
					queryBuilder.addSort("current_score", "desc");
					break;
					
				case Toss:
					queryBuilder.addSort("toss.created_at", "desc");
					break;
					
				default:
					break;
			}
		}
		
		return queryBuilder;
	}
	
	/**
	 * The tag confirm button passes false, so the grid keeps the tag and keyword counts it already
	 * had. Every other caller gets true.
	 */
	public void loadItems(QueryBuilder queryBuilder, boolean isStyleSearch){
		
		if(isStyleSearch){ // 검색 조건이 style 일 때
			this.isStyleSearch = true;
			loadItems(queryBuilder);
		}
		else{
			this.isStyleSearch = false; //검색 조건이 tag 일 때, 기존의 categories, styles는 유지
			loadItems(queryBuilder);
		}
	}
	
	/**
	 * A non-null builder starts a reset: it loads page 1, clears isEnd, and clears items once the
	 * answer arrives. A null builder loads the next page of lastQuery, or an unfiltered builder
	 * when nothing has loaded yet. The lock is released only inside the callbacks, so a second
	 * call made while a request is pending returns at once.
	 */
	public synchronized void loadItems(QueryBuilder queryBuilder){
		
		if(status.loadingLock.get() == true) return;
		
		status.loadingLock.set(true); // 중복 로딩 방지
		
		// Captured before queryBuilder is reassigned below, so the callback still knows whether
		// this was a reset.
		final boolean reset = queryBuilder != null;
		
		if(reset) {
			status.isEnd.set(false);
		}
		
		if(queryBuilder != null){
			status.currentPage = 1;
		}
		else{
			if(lastQuery == null){
				FilterParams params = new FilterParams();
				queryBuilder = baseQueryBuilder(params);
			}
			else{
				queryBuilder = lastQuery;
				status.currentPage++;
			}
			
			isMoreLoad = true;
		}
		
		// The same builder object is mutated, so lastQuery carries the page number used for this
		// request.
		queryBuilder.setPage(status.currentPage);
		
		lastQuery = queryBuilder;
		log.info(queryBuilder.queryString());
		
		startProgress();
		
		getAPI().getToss(queryBuilder, new ApiResponse<ProductsResponse>() {
			@Override
			public void onSuccess(ProductsResponse result) {
				stopProgress();
				
				if(result.getTotal().intValue() == 0){
					setEmptyView();
				}
				else{
					setMyTossView();
				}
				
				// Old rows stay visible until the new first page arrives, and then they are
				// replaced in one step.
				if(reset){
					status.downloadedItemsCount = 0;
					items.clear();
				}

				// Paging ends once the downloaded count reaches the total. For example, a total of
				// 95 arrives as pages of 40, 40 and 15; after the third page 95 ≥ 95 sets isEnd.
				status.downloadedItemsCount += result.getProducts().size();

				if (result.getTotal() <= status.downloadedItemsCount) {
					status.isEnd.set(true);
				}
				
				// The activity badge is updated only with no filter at all (the sort aside), so it
				// shows the unfiltered total.
				FilterParams unfiltered = new FilterParams();
				unfiltered.setSortType(params.getSortType());
				if(params.equals(unfiltered)){
					((MainActivity)getActivity()).updateTossCount(result.getTotal().intValue());
				}
				
				// The header shows the filtered total, while the activity badge above is only
				// updated for unfiltered lists.
				currentTossCount = result.getTotal();
				updateHeader();
				
				if(categories == null){
					categories = result.getCategoryCounts();
				}
				if(styles == null){
					styles = result.getStyleCounts();
				}
				// 필터 검색 이후에도 category & style은 고정
				
				if(!isMoreLoad){
					if(isStyleSearch){
						
						tagCounts = result.getTagCounts();
						eventKeywordCounts = result.getEventKeywordCounts();
					}
				}  
				
				// Flattens the grid groups with header entries. For example, two tag groups and no
				// keyword groups give [DETAILS, t1, t2]. A header is added only when its list is
				// non-empty, and getGroupView recognises headers by these names.
				sumCounts = new ArrayList<>();				
				
				if (tagCounts != null && !tagCounts.isEmpty()) {
					Category detailsHeader = new Category();
					detailsHeader.setName("DETAILS");
					sumCounts.add(detailsHeader);
				}
				if (tagCounts != null)
					sumCounts.addAll(tagCounts);
				
				if (eventKeywordCounts != null && !eventKeywordCounts.isEmpty()) {
					Category keywordsHeader = new Category();
					keywordsHeader.setName("KEYWORDS");
					sumCounts.add(keywordsHeader);
				}
				if (eventKeywordCounts != null)
					sumCounts.addAll(eventKeywordCounts);
				
				// Restores the defaults, so the next response refreshes the counts unless its
				// caller says otherwise.
				isStyleSearch = true;
				isMoreLoad = false;
				
				items.addAll(result.getProducts());
				adapter.notifyDataSetChanged();
				
				status.loadingLock.set(false);
			}

			@Override
			public void onError(ApiError error) {
				stopProgress();
				// The next load asks for the failed page again.
				status.currentPage--;
				// After a failed reset the page drops from 1 to 0. The next scroll load then
				// raises it back to 1 and reuses lastQuery.
				status.loadingLock.set(false);
				getAPI().baseErrorHandle(error, getActivity());
			}
		});
	}
	
	/**
	 * Receives a FilterParams extra for request code 1000. Only result code 1 applies it as a new
	 * first-page load.
	 */
	@OnActivityResult(1000)
	void onResult(int resultCode, @OnActivityResult.Extra FilterParams params) {
		if (resultCode == 1) {
			GA.event(GAEventCategory.MyTOSS, GAEventAction.Filter, params.getSortType() + "^" + params.getCategories());
			
			queryBuilder = baseQueryBuilder(params);
			loadItems(queryBuilder);
		}
	}
	
	// endregion
	
	// region Event Handler
	@Click(R.id.orderBtn)
	void onOrderBtnClick(){
		// The cart screen opens only while the list has rows; otherwise a short message is shown.
		if(items != null && items.size() != 0){
			GA.event(GAEventCategory.MyTOSS, GAEventAction.MyTOSSOrderList, null);
			getBaseActivity().push(CartListFragment_.builder().build());
		}
		else{
			Toast.makeText(getActivity(), getString(R.string.no_toss_items), Toast.LENGTH_SHORT).show();
		}
	}
	
	// endregion
	
	// region Show Views
	private void showButtonsDisabled() {
		Resources resource = getResources();
		int clearColor = resource.getColor(R.color.Clear);
		
		categoryBtn01.setTag(ViewStatus.ViewIsOff);
		categoryBtn01.setCompoundDrawablesWithIntrinsicBounds(null, null, resource.getDrawable(R.drawable.tgl_down_white), null);
        categoryBtn01.setClickable(false);
        
        categoryBtn01.setAlpha(0.4f);
		categoryBtn01.setBackgroundColor(clearColor);
		
		categoryBtn02.setTag(ViewStatus.ViewIsOff);
		categoryBtn02.setCompoundDrawablesWithIntrinsicBounds(null, null, resource.getDrawable(R.drawable.tgl_down_white), null);
        categoryBtn02.setClickable(false);
        
        categoryBtn02.setAlpha(0.4f);
		categoryBtn02.setBackgroundColor(clearColor);
		
		lineupBtn.setClickable(false);
        lineupBtn.setAlpha(0.4f);
        lineupBtn.setBackgroundColor(clearColor);
        
        tagBtn.setClickable(false);
        tagBtn.setAlpha(0.4f);
        tagBtn.setBackgroundColor(clearColor);
	}
	
	/**
	 * Resets all four buttons to full alpha and clickable. Because it also resets both category
	 * tags to ViewIsOff, every call leaves both category toggles closed.
	 */
	private void showButtonsEnabled(){
		Resources resource = getResources();
		int clearColor = resource.getColor(R.color.Clear);
		
		categoryBtn01.setTag(ViewStatus.ViewIsOff);
		categoryBtn01.setCompoundDrawablesWithIntrinsicBounds(null, null, resource.getDrawable(R.drawable.tgl_down_white), null);
        categoryBtn01.setClickable(true);
		categoryBtn01.setAlpha(1.0f);
		categoryBtn01.setBackgroundColor(clearColor);
		
		categoryBtn02.setTag(ViewStatus.ViewIsOff);
		categoryBtn02.setCompoundDrawablesWithIntrinsicBounds(null, null, resource.getDrawable(R.drawable.tgl_down_white), null);
        categoryBtn02.setClickable(true);
        categoryBtn02.setAlpha(1.0f);
		categoryBtn02.setBackgroundColor(clearColor);
				
		lineupBtn.setClickable(true);
        lineupBtn.setAlpha(1.0f);
        lineupBtn.setBackgroundColor(clearColor);
        
        tagBtn.setClickable(true);
        tagBtn.setAlpha(1.0f);
        tagBtn.setBackgroundColor(clearColor);
	}
	
	/**
	 * Disables every button, then re-enables only v with the highlight background. For a category
	 * button, isSelected also sets the ViewIsOn tag the click listeners read, the up arrow and
	 * bold text.
	 */
	private void showButtonSelected(View v, boolean isSelected) {
		showButtonsDisabled();
		
		v.setClickable(true);
		v.setAlpha(1.0f);
		v.setBackgroundColor(Color.parseColor("#AB3538"));
        
        if(v == categoryBtn01 || v == categoryBtn02){
        		 TextView tv = (TextView)v;
        		 
        		 if(isSelected){
        			 tv.setTag(ViewStatus.ViewIsOn);
        			 tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tgl_up_white), null);
        			 tv.setTypeface(null, Typeface.BOLD);
        		 }
        		 else{
        			 tv.setTag(ViewStatus.ViewIsOff);
        			 tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tgl_down_white), null);
        			 tv.setTypeface(null, Typeface.NORMAL);
        		 }
        }
	}
	// endregion
	
	// region Set Container
	private void hideContainers(){
		myTossContainer.setVisibility(View.GONE);
		firstCategoryContainer01.setVisibility(View.GONE);
		firstCategoryContainer02.setVisibility(View.GONE);
		secondCategoryContainer.setVisibility(View.GONE);
		lineupContainer.setVisibility(View.GONE);
		tagContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Shows only v, takes containerName from v's tag and updates isMyTossList. The tag panel gets
	 * a fresh TagGridAdapter, so it reads the current sumCounts and selectedItems.
	 */
	private void showContainer(View v){
		hideContainers();
		
		v.setVisibility(View.VISIBLE);
		Object tag = v.getTag();
		
		if(tag != null){
			containerName = (ContainerName) tag;
		}
		
		
		if(v == myTossContainer){
			isMyTossList = true;
		}
		else{
			isMyTossList = false;
		}
		
		if(v == tagContainer){
			tagGridAdapter = new TagGridAdapter();
			tagGridView.setAdapter(tagGridAdapter);
		}
	}
	
	/**
	 * firstCategorySelected02 is the flag categoryBtn02 checks before opening the detail list.
	 */
	private void setSelectedCategory(boolean first01, boolean first02, boolean second){
		// 0단계 : 000 , 1단계 : 100, 2단계 : 110, 3단계 : 111 
		firstCategorySelected01 = first01;
		firstCategorySelected02 = first02;
		secondCategorySelected = second;
	}
	
	private void setSelectedCategoryStrings(String string01, String string02, String string03){
		firstCategoryString01 = string01;
		firstCategoryString02 = string02;
		secondCategoryString = string03;
	}
	// endregion
	
	// region Top Info
	public void showTopInfo(String topMsg){
		if(topInfoTextView != null){
			if(topMsg == null){
				topInfoTextView.setVisibility(View.GONE);
			}
			else{
				if(animatorSet == null){
					animatorSet = new AnimatorSet();
				}
				else{
					// Listeners are removed before the old set is ended. Otherwise its end and
					// cancel callbacks would hide the view that is about to show the new message.
					animatorSet.removeAllListeners();
					animatorSet.end();
					animatorSet.cancel();
					animatorSet = new AnimatorSet();
				}
				
				topInfoTextView.setText(topMsg);
				
				ObjectAnimator inAnimator = ObjectAnimator.ofFloat(topInfoTextView, View.ALPHA, 0, 1f);
				inAnimator.setStartDelay(300);
				inAnimator.setDuration(300);
				
				ObjectAnimator outAnimator = ObjectAnimator.ofFloat(topInfoTextView, View.ALPHA, 1f, 0);
				outAnimator.setDuration(300);
				outAnimator.setStartDelay(2500);
				

				animatorSet.playSequentially(inAnimator, outAnimator);
				
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						topInfoTextView.setAlpha(0);
						topInfoTextView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						topInfoTextView.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						topInfoTextView.setVisibility(View.GONE);
					}
				});
				
				animatorSet.start();
			}
		}
	}
	
	/**
	 * Builds a breadcrumb from the chosen names, stopping at the first empty one, and then appends
	 * each applied tag. For example, "A", "B" and "" with tags {x} give "A > B  + x". Tag order
	 * follows the HashSet.
	 */
	public void setTopInfoString(){ // 메인화면 top에 이름 표시해주는 곳

		if("".equals(firstCategoryString01)){
			topMsg = getString(R.string.myToss);
		}
		else if("".equals(firstCategoryString02)) {
			topMsg = firstCategoryString01;
		}
		else if("".equals(secondCategoryString)) {
			topMsg =  firstCategoryString01 + " > " + firstCategoryString02;
		}
		else {
			topMsg = firstCategoryString01 + " > " + firstCategoryString02 + " > " + secondCategoryString;
		}
		
		if(realSelectedItems != null && realSelectedItems.size() > 0){
			for (String str : realSelectedItems) {
				topMsg = topMsg +  "  + " + str;
			}
		}
	}

	// endregion
	
	// region Filter
	public String stringCheck(String str){
		
		String returnString = "";
		if((str != null && !str.isEmpty()) && !"".equals(str)){
			TextView textView = (TextView)getView().findViewById(R.id.categoryBtn01);
			Paint paint = textView.getPaint();
			float desiredWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight() - textView.getCompoundDrawables()[2].getMinimumWidth();
			if(str.length() != paint.breakText(str, true, desiredWidth, null) ){
				int cutIndex = -1;
				for(int i =0; i < str.length(); i++){
					String textToMeasure = str.substring(0, i + 1) + "..";
					int fitCount = paint.breakText(textToMeasure, true, desiredWidth, null);
					if(textToMeasure.length() != fitCount){
						cutIndex = i;
						break;
					}
				}
				
				// cutIndex 0 means even one character plus ".." does not fit, and -1 means no cut
				// was found; in both cases the full string is kept.
				if(cutIndex > 0){
					returnString = str.substring(0, cutIndex) + "..";
				}else{
					returnString = str;
				}
				
				str = returnString;
			}
		}
		else{
			str = returnString;
		}
		return str;
	}
	
	/**
	 * categoryDepth is the depth picked: 1 first level, 2 second level, 3 detail level. Picking a
	 * category drops all tag and keyword filters and refilters by that single style.
	 */
	private void showMyTossList(final TextView view, final String categoryString, final int categoryDepth){
		// Picking a category starts a new filter, so the pending selection, the applied selection
		// and the params tags and keywords are all emptied first.
		selectedItems.clear();
		realSelectedItems.clear();
		params.getTags().clear();
		params.getEventKeywords().clear();
		
		showButtonSelected(view, false);
		showContainer(myTossContainer);
		
		
		// showButtonSelected leaves the buttons dimmed, and showButtonsEnabled below turns them
		// all back on. The label may be overwritten again in the branches that follow.
		view.setText(stringCheck(categoryString));
		params.getStyles().clear();
		showButtonsEnabled();
		
		if(categoryDepth == 1){
			// The "all" entry clears every depth flag and adds no style, and the saved labels go
			// back to "all" and the details placeholder.
			if(getString(R.string.all).equals(categoryString)){
				setSelectedCategory(false, false, false);
				setSelectedCategoryStrings(getString(R.string.all), "", "");
				savedFirstCategoryString = getString(R.string.all);
				savedSecondCategoryString = getString(R.string.showDetails);
				view.setText(stringCheck(savedFirstCategoryString));
			}
			else{
				setSelectedCategory(true, false, false);
				// firstCategoryString01 was already set to the clicked name by the depth-1 click
				// handler before this call.
				setSelectedCategoryStrings(firstCategoryString01, "", "");
				params.getStyles().add(categoryString);
				savedFirstCategoryString = categoryString;
			}
		}
		else if(categoryDepth == 2){
			// An entry of the parent name plus " " plus the all string filters by the parent
			// style; any other entry filters by itself.
			if((firstCategoryString01 + " " + getString(R.string.all)).equals(categoryString)){
				setSelectedCategory(true, false, false);
				setSelectedCategoryStrings(firstCategoryString01, categoryString, "");
				params.getStyles().add(firstCategoryString01);
				savedFirstCategoryString = categoryString;
			}
			else{
				setSelectedCategory(true, true, false);
				setSelectedCategoryStrings(firstCategoryString01, categoryString, "");
				params.getStyles().add(categoryString);
				savedFirstCategoryString = categoryString;
			}
		}
		else if(categoryDepth == 3){
			// An entry of the second-level name plus " " plus the all string filters by that
			// second-level style and leaves the detail flag false.
			if((firstCategoryString02 + " " + getString(R.string.all)).equals(categoryString)){
				setSelectedCategory(true, true, false);
				setSelectedCategoryStrings(firstCategoryString01, firstCategoryString02, categoryString);
				params.getStyles().add(firstCategoryString02);
				savedSecondCategoryString = categoryString;
				view.setText(stringCheck(savedSecondCategoryString));
			}
			else{
				setSelectedCategory(true, true, true);
				// secondCategoryString was set to the clicked detail name by the depth-3 click
				// handler before this call.
				setSelectedCategoryStrings(firstCategoryString01, firstCategoryString02, secondCategoryString);
				params.getStyles().add(categoryString);
				savedSecondCategoryString = categoryString;
			}
		}
		
		QueryBuilder queryBuilder = baseQueryBuilder(params);
		loadItems(queryBuilder);
		
		setTopInfoString();
		showTopInfo(topMsg);
		
		// Rebuilt from params, which were just emptied, and a new grid adapter is bound so no
		// stale checkbox state remains.
		selectedItems = new HashSet<String>();
		selectedItems.addAll(params.getTags());
		selectedItems.addAll(params.getEventKeywords());
		
		tagGridAdapter = new TagGridAdapter();
		tagGridView.setAdapter(tagGridAdapter);
	}
	
	/**
	 * Maps the sort to its radio button, falling back to the update-time button. Checking the
	 * button fires the group's change listener, which copies the sort into selectedSortType.
	 */
	public void setRadioSelected(FilterParams.SortType sort){
		int selectedID;
		switch (sort) {
		case Hot:
			selectedID = R.id.lineup_radio_hot;
			break;
		case UpdateTime:
			selectedID = R.id.lineup_radio_update;
			break;
		case Toss:
			selectedID = R.id.lineup_radio_update_toss;
			break;
		case HighPrice:
			selectedID = R.id.lineup_radio_highprice;
			break;
		case LowPrice:
			selectedID = R.id.lineup_radio_lowprice;
			break;
		case NameAsc:
			selectedID = R.id.lineup_radio_name_asc;
			break;
		case Count:
			selectedID = R.id.lineup_radio_count;
			break;
		default:
			selectedID = R.id.lineup_radio_update;
			break;
			
		}
		
		RadioButton tempButton = (RadioButton)getView().findViewById(selectedID);
		tempButton.setChecked(true);
	}
	
	/**
	 * Stops the staggered fade that CategorySearchAdapter.bind started on each visible row of the
	 * list.
	 */
	public void stopListAnimation(ListView tempListView){
		if(tempListView != null){
			for(int i=0; i<tempListView.getChildCount(); i++){
				tempListView.getChildAt(i).clearAnimation();
			}
		}
	}
	
	/**
	 * Creates params if none exist and tags each panel with its ContainerName. It then wires the
	 * four filter buttons and both confirm buttons, binds placeholder lists, and seeds both
	 * selection sets from params.
	 */
	private void initContainers() {
		
		if(params == null){
			params = new FilterParams();
		}

		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		
		myTossContainer.setTag(ContainerName.MyTossList);
		firstCategoryContainer01.setTag(ContainerName.FirstCategory01);
		firstCategoryContainer02.setTag(ContainerName.FirstCategory02);
		secondCategoryContainer.setTag(ContainerName.SecondCategory);
		lineupContainer.setTag(ContainerName.Lineup);
		tagContainer.setTag(ContainerName.Tag);


		categoryBtn01.setTag(ViewStatus.ViewIsOff);
		categoryBtn02.setTag(ViewStatus.ViewIsOff);
		
		// 1 depth 선택 시
		categoryBtn01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When the list is open, clicking closes it from the first-level list, or steps
				// back from the second-level list while the button stays on. When it is closed,
				// clicking opens the first-level list. Nothing happens until a response has filled
				// styles.
				if (v.getTag().equals(ViewStatus.ViewIsOn)) {

					if(containerName == ContainerName.FirstCategory01) {
						v.setTag(ViewStatus.ViewIsOff);
						showButtonsEnabled();
						showContainer(myTossContainer);

						((TextView)v).setText(stringCheck(savedFirstCategoryString));
						
						stopListAnimation(firstListView01);
						
					}else if(containerName == ContainerName.FirstCategory02) {
						v.setTag(ViewStatus.ViewIsOn);
						showContainer(firstCategoryContainer01);
						
						((TextView)v).setText(stringCheck(savedFirstCategoryString));
						stopListAnimation(firstListView02);
					}
				} else if (v.getTag().equals(ViewStatus.ViewIsOff)) {
					if(styles == null) return;
					v.setTag(ViewStatus.ViewIsOn);
					
					ArrayList<String> depth01 = new ArrayList<>();
					for (Category itemDepth01 : styles) {
						depth01.add(itemDepth01.getName());
					}
					
					// Depth 1 makes the adapter put the all entry first, so the list reads all,
					// then each style.
					firstListAdapter01 = new CategorySearchAdapter(depth01, 1);
					firstListView01.setAdapter(firstListAdapter01);
					firstListAdapter01.notifyDataSetChanged();
					
					showButtonSelected(v, true);
					showContainer(firstCategoryContainer01);
					
					((TextView)v).setText(stringCheck(savedFirstCategoryString));
				}
			}
		});
		
		// 2 depth 선택 시
		categoryBtn02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the detail list. It opens only when a second-level category is chosen
				// and has detail children; otherwise it shows a short top message.
				if (v.getTag().equals(ViewStatus.ViewIsOn)) {

					// 닫기 버튼 처리
					v.setTag(ViewStatus.ViewIsOff);
					showButtonsEnabled();
					showContainer(myTossContainer);

					((TextView)v).setText(stringCheck(savedSecondCategoryString));

				} else if (v.getTag().equals(ViewStatus.ViewIsOff)) {

					// Detail levels exist only after a second-level category is chosen. They are
					// found by matching second-level names against the chosen one, firstCategoryString02.
					if(firstCategorySelected02){
						if(styles == null) return;
						v.setTag(ViewStatus.ViewIsOn); // 상세분류가 있으면 ViewIsOn(열린 상태) 처리

						ArrayList<String> depth03 = new ArrayList<>();

						for (Category itemDepth01 : styles) {
							for (Category itemDepth02 : itemDepth01.getChildren()) {
								
								if (itemDepth02.getName().equals(firstCategoryString02)) {
									for (Category itemDepth03 : itemDepth02.getChildren()) {
										depth03.add(itemDepth03.getName());
									}
								}
							}
						}

						if (depth03.size() == 0) { // 상세 분류가 없는 경우
							showTopInfo("상세분류가 존재하지 않습니다.");
						} else {
							secondListAdapter = new CategorySearchAdapter(depth03, 3);
							// Replaces the prepended all entry with the saved label plus " " plus
							// the all string. For example, it reads "B all" after second-level
							// style B was picked.
							secondListAdapter.setFirstItemString(savedFirstCategoryString);
							secondListView.setAdapter(secondListAdapter);
							secondListAdapter.notifyDataSetChanged();
							
							showButtonSelected(v, true);
							showContainer(secondCategoryContainer);
							
							((TextView)v).setText(stringCheck(savedSecondCategoryString));
						}
					}
					else if(firstCategorySelected01){
						showTopInfo("상세분류가 존재하지 않습니다.");
					}
					else{
						showTopInfo("카테고리를 먼저 선택해주세요.");
					}
				}
			}
		});
		
		lineupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sorting is blocked while any category list panel is open. The same rule guards
				// the tag button below.
				if(containerName == ContainerName.FirstCategory01 	|| containerName == ContainerName.FirstCategory02 || containerName == ContainerName.SecondCategory){
					Toast.makeText(getActivity(), "카테고리 선택을 마친 후 선택 가능합니다.", Toast.LENGTH_SHORT).show();
				}
				else{
					// The radios are reset to the applied sort, so an unconfirmed choice from a
					// previous opening is dropped.
					setRadioSelected(params.getSortType());
					
					if(containerName == ContainerName.Lineup){ // 정렬 버튼 눌러서 라인업 컨테이너 열려있을 때 
						showButtonsEnabled();
						showContainer(myTossContainer);
					}
					else{
						showButtonSelected(lineupBtn, true);
						showContainer(lineupContainer);
					}
					
				}
			}
		});
		
		tagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(containerName == ContainerName.FirstCategory01 	|| containerName == ContainerName.FirstCategory02 || containerName == ContainerName.SecondCategory){
					
					Context context = getBaseActivity();
					
					Toast toast = Toast.makeText(context, "카테고리 선택을 마친 후 선택 가능합니다.", Toast.LENGTH_SHORT);
					// Same message as the sort button, but placed at the top, 400 px down.
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 400);
					toast.show();
					
				}
				else{
					if(containerName == ContainerName.Tag){
						showButtonsEnabled();
						showContainer(myTossContainer);
					}
					else{
						// Reloads the pending selection from the applied one, so checkbox changes
						// left unconfirmed last time are dropped. groupExpand then opens the
						// groups that hold applied items.
						selectedItems.clear();
						selectedItems.addAll(realSelectedItems);
						showButtonSelected(tagBtn, true);
						showContainer(tagContainer);
						tagGridAdapter.groupExpand();
					}
				}
			}
		});
		
		// 현재 채워져 있는 리스트 임시로 초기화.
		ArrayList<String> categoryString1 = new ArrayList<>(Arrays.asList(getString(R.string.showStyle)));
		// One-entry placeholder lists shown until the first response; depth 1 and 3 adapters also
		// put the all entry before them.
		ArrayList<String> categoryString2 = new ArrayList<>(Arrays.asList(getString(R.string.showStyle)));
		ArrayList<String> categoryString3 = new ArrayList<>(Arrays.asList(getString(R.string.showDetails)));
		
		firstListAdapter01 = new CategorySearchAdapter(categoryString1, 1);
		firstListView01.setAdapter(firstListAdapter01);
		
		firstListAdapter02 = new CategorySearchAdapter(categoryString2, 2);
		firstListView02.setAdapter(firstListAdapter02);
		
		secondListAdapter = new CategorySearchAdapter(categoryString3, 3);
		secondListView.setAdapter(secondListAdapter);
		
		// The applied set starts as a copy of the pending set, both taken from params' tags and
		// event keywords.
		selectedItems = new HashSet<String>();
		selectedItems.addAll(params.getTags());
		selectedItems.addAll(params.getEventKeywords());
		
		System.out.println("시작 : " + selectedItems.toString());
		
		tagGridAdapter = new TagGridAdapter();
		tagGridView.setAdapter(tagGridAdapter);
		
		realSelectedItems = new HashSet<String>();
		realSelectedItems.addAll(selectedItems);
		
		/** 라인업 레이아웃 **/
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int elementId) {
				// Only records the pending sort; nothing reloads until lineupConfirmButton is
				// pressed.
				switch (elementId) {
				case R.id.lineup_radio_update:
					selectedSortType = FilterParams.SortType.UpdateTime;
					break;
					
				case R.id.lineup_radio_update_toss:
					selectedSortType = FilterParams.SortType.Toss;
					break;
					
				case R.id.lineup_radio_hot:
					selectedSortType = FilterParams.SortType.Hot;
					break;
					
				case R.id.lineup_radio_highprice:
					selectedSortType = FilterParams.SortType.HighPrice;
					break;
					
				case R.id.lineup_radio_lowprice:
					selectedSortType = FilterParams.SortType.LowPrice;
					break;
					
				case R.id.lineup_radio_name_asc:
					selectedSortType = FilterParams.SortType.NameAsc;
					break;
					
				case R.id.lineup_radio_count:
					selectedSortType = FilterParams.SortType.Count;
					break;
				default:
					break;
				}
			}
		});
		
		getView().findViewById(R.id.lineup_radio_count).setVisibility(View.GONE);
		getView().findViewById(R.id.lineup_radio_name_asc).setVisibility(View.GONE);
		getView().findViewById(R.id.lineup_radio_update_toss).setVisibility(View.GONE);
		
		setRadioSelected(params.getSortType());
		
		
		// Applies the pending sort to the same params, so styles and tags stay, and reloads from
		// page 1.
		lineupConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContainer(myTossContainer);
				showButtonsEnabled();
				
				GA.event(GAEventCategory.MyTOSS, GAEventAction.Sort, selectedSortType.toString());
				
				params.setSortType(selectedSortType);
				QueryBuilder queryBuilder = baseQueryBuilder(params);
				loadItems(queryBuilder);
				
				showTopInfo(topMsg);
			}
		});
		
		// Commits the pending selection, then sorts each selected name into tags or event keywords
		// by finding it in tagCounts or eventKeywordCounts. A matching group name is taken instead
		// of its children, and names found in neither tree are dropped. For example, selecting
		// child "Red" under group "Color" in tagCounts gives tags [Red].
		tagConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContainer(myTossContainer);
				showButtonsEnabled();
				
				realSelectedItems.clear();
				realSelectedItems.addAll(selectedItems);
				
				Set<String> tempTags = new HashSet<String>();
				Set<String> tempEventKeywords = new HashSet<String>();
				
				if(tagCounts != null) for(Category category1 : tagCounts){
					if(selectedItems.contains(category1.getName())){
						tempTags.add(category1.getName());
					}
					else if(category1.getChildren() != null){
						for(Category category2 : category1.getChildren()){
							if(selectedItems.contains(category2.getName())){
								tempTags.add(category2.getName());
							}
						}
					}
				}
				
				if(eventKeywordCounts != null) for(Category category1 : eventKeywordCounts){
					if(selectedItems.contains(category1.getName())){
						tempEventKeywords.add(category1.getName());
					}
					else if(category1.getChildren() != null){
						for(Category category2 : category1.getChildren()){
							if(selectedItems.contains(category2.getName())){
								tempEventKeywords.add(category2.getName());
							}
						}
					}
				}
				
				params.setTags(new ArrayList<String>(tempTags));
				params.setEventKeywords(new ArrayList<String>(tempEventKeywords));
				
				// Builds "Tags^" plus both lists with the spaces after commas removed, for example
				// "Tags^[a,b]^[k]".
				String gaTags = "Tags^" + params.getTags().toString() + "^" + params.getEventKeywords().toString();
				gaTags = gaTags.replace(", ", ",");
				
				GA.event(GAEventCategory.MyTOSS, GAEventAction.Filter, gaTags);
				
				QueryBuilder queryBuilder = baseQueryBuilder(params);

				setTopInfoString();
				
				showTopInfo(topMsg);
				// false keeps the grid's tag and keyword counts from being replaced by the
				// narrowed response.
				loadItems(queryBuilder, false);			

			}
		});
		
		// Returning true consumes clicks on DETAILS and KEYWORDS header rows, so only real groups
		// expand and collapse.
		tagGridView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return v.getClass() == FilterHeaderCell_.class ? true : false;
			}
		});
		
		
		setTextRedColor();
	}
	
	public boolean isMyTossList(){
		return containerName == ContainerName.MyTossList ? true : false;
	}
	
	/**
	 * Returns false from the list so the caller handles back. From the second-level list it
	 * returns to the first-level list and resets categoryBtn01's label. Any other panel closes to
	 * the list with all buttons enabled and returns true.
	 */
	@Override
	public boolean onBackPressed() {
		if(containerName ==  ContainerName.MyTossList){
			return false;
		}
		
		if(containerName == ContainerName.FirstCategory02){
			categoryBtn01.setText(getString(R.string.showStyle));
			showContainer(firstCategoryContainer01);
			return true;
		}
		else if(containerName == ContainerName.Lineup){
			showContainer(myTossContainer);
			showButtonsEnabled();
		}
		else if(containerName == ContainerName.Tag){
			showContainer(myTossContainer);
			showButtonsEnabled();
		}
		else{
			showContainer(myTossContainer);
			showButtonsEnabled();
		}
		
		return true;
	}
	
	/**
	 * Colours the characters between the two prefix lengths, index 11 up to 13, with R.color.main,
	 * so only the word after the first prefix changes colour.
	 */
	private void setTextRedColor() {
		String originalText = "마음에 드는 상품을 토스해보세요!";
		
		Spannable spannable = new SpannableString(originalText);

		String firstText = "마음에 드는 상품을 ";
		String secondText = "마음에 드는 상품을 토스";

		int startIdx = firstText.length();
		int endIdx = secondText.length();

		// 새로운 Object생성
		ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.main));

		spannable.setSpan(foregroundSpan, startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tossExplainTextView.setText(spannable);
	}
	
	/**
	 * Opens the product list with fresh params sorted by update time and the all string as its top
	 * message.
	 */
	@Click(R.id.goToProductMainButton)
	public void onProductListbtnClick(){
		FilterParams params = new FilterParams();
		params.setSortType(FilterParams.SortType.UpdateTime);
		ProductListFragment frag = ProductListFragment_.builder().params(params).topMsg(String.format("%s", getString(R.string.all))).build();
		frag.setScreenName(ProductListFragment.ScreenName.ProductList);
		getBaseActivity().push(frag);
	}
	
	// endregion
	
	// region BaseAdapter
	class CategorySearchAdapter extends BaseItemAdapter<CategorytSearchCell, String> {
		
		private int depth = 0;
		
		public CategorySearchAdapter(List<String> items, int depth) {
			super(items);
			this.depth = depth;
			
			if(depth == 1 || depth == 3){
				this.items.add(0, getString(R.string.all));
			}
		}
		
		/**
		 * Overwrites index 0, so it must only be used on a depth-3 adapter, whose first entry is
		 * the prepended all entry.
		 */
		public void setFirstItemString(String preCategory){
			this.items.set(0, preCategory + " " + getString(R.string.all));
		}

		@Override
		public CategorytSearchCell inflateView() {
			return CategorytSearchCell_.build(getActivity());
		}

		@Override
		public void bind(final CategorytSearchCell cell, int position, final String item) {
			cell.bind(item);
			
			// A depth-1 click looks up the children of the clicked style. With none, as for the
			// all entry, it becomes a final pick through showMyTossList; otherwise the
			// second-level list opens.
			switch(depth){
			
			case 1:
				
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(styles == null) return;
						firstCategoryString01 = item;
						ArrayList<String> depth02 = new ArrayList<>();
						
						for (Category itemDepth01 : styles) {
							if (itemDepth01.getName().equals(item)) {
								for (Category itemDepth02 : itemDepth01.getChildren()) {
									depth02.add(itemDepth02.getName());
								}
							}
						}

						if (depth02.isEmpty()) {
							
							showMyTossList(categoryBtn01, item, 1);
							categoryBtn02.setText(getString(R.string.showDetails));
						} 
						else {
							firstListAdapter02 = new CategorySearchAdapter(depth02, 2);
							firstListView02.setAdapter(firstListAdapter02);
							firstListAdapter02.notifyDataSetChanged();
							
							showContainer(firstCategoryContainer02);
							categoryBtn01.setText(stringCheck(item));

						}
						
						GA.event(GAEventCategory.MyTOSS, GAEventAction.Filter, "Depth1^" + item);
					}
				});
				
				break;
				
			case 2:
				
				cell.setOnClickListener(new View.OnClickListener() {
					// Depth-2 picks are always final and keep categoryBtn01 as the button that
					// shows the name.
					@Override
					public void onClick(View v) {
						firstCategoryString02 = item;
						showMyTossList(categoryBtn01, item, 2);
						categoryBtn02.setText(getString(R.string.showDetails));
						
						GA.event(GAEventCategory.MyTOSS, GAEventAction.Filter, "Depth2^" + item);
					}
				});
				
				break;
				
			case 3:
				
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						secondCategoryString = item;
						showMyTossList(categoryBtn02, item, 3);
						
						GA.event(GAEventCategory.MyTOSS, GAEventAction.Filter, "Depth3^" + item);
					}
				});
				
				break;
			}
			
			// Fades rows in one after another, for example row 5 starts 100 ms after row 0, and
			// keeps each row unclickable until its own fade ends.
			Animation animData = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			animData.setStartOffset(position * 20);
			animData.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					cell.setClickable(false);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					cell.setClickable(true);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			cell.startAnimation(animData);
		}
		
		public void clear(){
			items.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Binds each Product in items to a MyTossItemCell.
	 */
	class MyTossAdapter extends BaseItemAdapter<MyTossItemCell, Product> {

		public MyTossAdapter(List<Product> items) {
			super(items);
		}

		@Override
		public MyTossItemCell inflateView() {
			return MyTossItemCell_.build(getActivity());
		}

		@Override
		public void bind(MyTossItemCell cell, int position, Product item) {
			cell.bind(item);
		}
	}
	
	/**
	 * Uses sumCounts as groups and shows each group's children in a two-column grid. Slot 0 is the
	 * group itself, shown as select-all when it has children, and slots 1..n are the children.
	 */
	class TagGridAdapter extends ExpandableGridAdapter{
		@Override
		public int getGridColumnNum() {
			return 2;
		}

		@Override
		public int getGridChildrenCount(int groupPosition) {
			
			List<Category> arr = sumCounts.get(groupPosition).getChildren();
			
			// A group without children still has one slot, the group itself.
			return arr == null ? 1 : arr.size() + 1;
		}

		@Override
		public GridView gridViewInflate() {
			GridView gridView = new GridView(getActivity());
			gridView.setNumColumns(2);
			return gridView;
		}

		@Override
		public int getGroupCount() {
			return sumCounts == null ? 0 : sumCounts.size();
		}

		@Override
		public TreeModel getGroup(int groupPosition) {
			return sumCounts.get(groupPosition);
		}

		@Override
		public TreeModel getChild(int groupPosition, int childPosition) {
			// Slot 0 has no child, and other slots are shifted by one because slot 0 stands for
			// the group.
			return childPosition == 0 ? null : (TreeModel)getGroup(groupPosition).getChildren().get(childPosition - 1);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// For example, group 2 child 3 gives 20003; ids stay distinct while groups have fewer
			// than 10000 slots.
			return (groupPosition * 10000) + childPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			TreeModel item = getGroup(groupPosition);
			
			View view;
			
			// Header rows are the named entries added in loadItems. Both row types share one
			// recycling pool, so convertView is reused only when it has the matching class.
			if("DETAILS".equals(item.getText()) || "KEYWORDS".equals(item.getText()) ){
				FilterHeaderCell cell;
				
				if(convertView == null)
					cell = FilterHeaderCell_.build(getActivity());
				else if(convertView.getClass() != FilterHeaderCell_.class)
					cell = FilterHeaderCell_.build(getActivity());
				else
					cell = (FilterHeaderCell) convertView;
				
				view = cell;
				
				cell.bind(item.getText());
			}
			else {
				FilterGroupCell cell;
				
				if(convertView == null)
					cell = FilterGroupCell_.build(getActivity());
				else if(convertView.getClass() != FilterGroupCell_.class)
					cell = FilterGroupCell_.build(getActivity());
				else
					cell = (FilterGroupCell) convertView;
				
				view = cell;
				
				cell.bind(item, isExpanded);
			}
			
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			log.info("notifyDataSetChanged : selectedItems : " + selectedItems.toString());
		}
		
		@Override
		public View getGridChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
		 
			final FilterChildCell cell;
			if(convertView == null)
				cell = FilterChildCell_.build(getActivity());
			else
				cell = (FilterChildCell) convertView;
		 
			// Slot 0 of a group with children shows the select-all label with count -1. It is
			// checked when every child is selected or when the group name itself is selected.
			String title = getString(R.string.filterMenu_selectAll);
			Integer count = -1;
			boolean isSelected = true;
		 
			final TreeModel pItem = getGroup(groupPosition);
			final List<TreeModel> children = pItem.getChildren() == null ? new ArrayList<TreeModel>() : pItem.getChildren();
			
			final boolean hasChildren;
			
			if(children == null || children.size() == 0 )
				hasChildren = false;
			else
				hasChildren = true;
			
			final TreeModel item = childPosition == 0 ? pItem : getChild(groupPosition, childPosition);
		 
			if(hasChildren && childPosition == 0){
				for (TreeModel tempChild : children) {
					if (!selectedItems.contains(tempChild.getText())) {
						isSelected = false;
						break;
					}
				}
		 
				if (selectedItems.contains(pItem.getText())) {
					isSelected = true;
				}
			}else{
				// Other slots, including slot 0 of a childless group, show their own name and
				// count. They are checked when that name or the group name is selected.
				title = item.getText();
				count = item.getCount();
		 
				if(selectedItems.contains(item.getText()) || selectedItems.contains(pItem.getText())){
					isSelected = true;
				}
				else{
					isSelected = false;
				}
			}
			
			System.out.println("Child View : title : " + title + ", count : " + count + ", isSelected : " + isSelected);
			
			cell.bind(title, count, isSelected, new View.OnClickListener(){
				 @Override
				 public void onClick(View v) {
					CheckBox checkbox = (CheckBox)v;
					
					
					// Keeps a full group stored as its group name alone. For group Color {Red,
					// Blue}, checking Red gives {Red} and then checking Blue gives {Color}.
					// Unchecking Red from {Color} adds both children, removes Color and removes
					// Red, giving {Blue}. Unchecking select-all from {Color} gives {}.
					final boolean isAllButton = (childPosition == 0 && hasChildren)  ? true : false;
					final boolean isAllSelected = (hasChildren && selectedItems.contains(pItem.getText())) ? true : false;
					
					
					if(checkbox.isChecked()){
						if(isAllButton){
							for (TreeModel child : children) {
								selectedItems.remove(child.getText());
							}
							
							selectedItems.add(pItem.getText());
						}
						else{
							selectedItems.add(item.getText());
							
							// 같은 그룹의 아이템들을 selector 체크 함.
							boolean isUnSelectedItemFound = false;
							for (TreeModel child : children) {
								if(!selectedItems.contains(child.getText())){
									isUnSelectedItemFound = true;
								}
							}
							
							if(!isUnSelectedItemFound){
		                        for (TreeModel child : children) {
		                            selectedItems.remove(child.getText());
		                        }
		 
		                        selectedItems.add(pItem.getText());
		                    }
						}
						
					}else{
						
						if(hasChildren){
							for (TreeModel childInner : children) {
								if(isAllSelected){
									selectedItems.add(childInner.getText());
								}
								
								if(isAllButton){
									selectedItems.remove(childInner.getText());
								}
							}
		 
							selectedItems.remove(pItem.getText());
						}
		 
						selectedItems.remove(item.getText());
					}
					
					// Redraws every checkbox, because one click can change the state of the whole
					// group.
					tagGridAdapter.notifyDataSetChanged();
				 }
			 });
		 
			return cell;
		 }
		
		/**
		 * Calls onGroupCollapsed for each group index in turn.
		 */
		public void onGroupCollapsedAll(){
			int gc = getGroupCount();
			for (int i = 0; i < gc; i++) {
				onGroupCollapsed(i);
			}
		}
		
		/**
		 * For each applied name, opens every group whose own name or one of whose children
		 * matches. The inner break leaves only the child loop, so later groups are still checked.
		 */
		public void groupExpand(){
			for (String selectedItem : realSelectedItems) {
				
				int gc = getGroupCount();
				for (int i = 0; i < gc; i++) {
					int cc = getGridChildrenCount(i);
					
					if(selectedItem.equals(getGroup(i).getText())){
						tagGridView.expandGroup(i);
						break;
					}
					else{
						for(int j = 1; j < cc; j++){
							getChild(i, j);
							if(selectedItem.equals( getChild(i, j).getText())){
								tagGridView.expandGroup(i);
								break;
							}
						}
					}
					
				}
			}
		}
	}

	// endregion
}
