/*
 * Shows a pageable grid of products from the API and lets the user narrow it with a three-depth
 * style category picker, a sort panel and a tag/keyword detail panel. Every filter change edits
 * the shared FilterParams, turns it into a fresh QueryBuilder through baseQueryBuilder, and passes
 * that to loadItems, which restarts at page 1; passing null instead fetches the next page of the
 * last query, and the scroll listener does that near the end of the grid. Only one request runs at
 * a time, guarded by status.loadingLock. The six panels share one area: showContainer shows one of
 * them and records it in containerName, which the tab clicks and the back key read. The style tree
 * and tag counts from responses are cached in fields and feed the pickers.
 */
package kr.co.galdario.toss.views.contents;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import ian.and.lib.base.BaseItemAdapter;
import ian.and.lib.base.RecyclerViewAdapterBase;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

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
import kr.co.galdario.toss.views.cells.ProductCell;
import kr.co.galdario.toss.views.cells.ProductCell_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_product_list)
public class ProductListFragment extends TossNavigationFragment<MainActivity> {
    /**
     * The product grid panel, one of six panels that showContainer swaps. initContainers puts a
     * ContainerName on each panel as its View tag.
     */
    @ViewById(R.id.productListContainer)
    RelativeLayout productListContainer;

    @ViewById(R.id.firstCategoryContainer01)
    RelativeLayout firstCategoryContainer01;

    @ViewById(R.id.firstCategoryContainer02)
    RelativeLayout firstCategoryContainer02;

    @ViewById(R.id.secondCategoryContainer)
    RelativeLayout secondCategoryContainer;

    @ViewById(R.id.lineupContainer)
    LinearLayout lineupContainer;

    @ViewById(R.id.tagContainer)
    LinearLayout tagContainer;

    /**
     * The depth-1 and depth-2 category tab. Its View tag holds a ViewStatus, which its click
     * listener reads to decide between opening and closing the picker, so the tag must be set in
     * initContainers before any click.
     */
    @ViewById(R.id.categoryBtn01)
    TextView categoryBtn01;

    /**
     * The depth-3 tab. It only opens a list after a depth-2 choice. Its label is shortened by
     * stringCheck, which measures against categoryBtn01's width.
     */
    @ViewById(R.id.categoryBtn02)
    TextView categoryBtn02;

    @ViewById(R.id.lineupBtn)
    ImageView lineupBtn;

    @ViewById(R.id.tagBtn)
    ImageView tagBtn;

    /**
     * Checking a button here only records selectedSortType. The sort reaches params and the query
     * only when lineupConfirmButton is pressed.
     */
    @ViewById(R.id.lineup_radio_group) RadioGroup radioGroup;

    @ViewById(R.id.lineupConfirmButton)
    Button lineupConfirmButton;

    @ViewById(R.id.tagConfirmButton)
    Button tagConfirmButton;

    @ViewById(R.id.goTopButton)
    ImageButton goTopButton;

    /**
     * A RecyclerView despite its name. init gives it a two-column staggered layout, the product
     * adapter and the paging scroll listener.
     */
    @ViewById(R.id.gridView)
    RecyclerView gridView;

    @ViewById(R.id.topInfoTextView)
    TextView topInfoTextView;

    /**
     * An expandable list in which each group's children are shown as a grid by
     * ExpandableGridAdapter. It is filled by TagGridAdapter from sumCounts.
     */
    @ViewById(R.id.tagGridView)
    ExpandableListView tagGridView;

    @ViewById(R.id.firstListView01)
    ListView firstListView01;

    @ViewById(R.id.firstListView02)
    ListView firstListView02;

    @ViewById(R.id.secondListView)
    ListView secondListView;

    /**
     * Records the last visibility asked of the go-top button, so onScrolled starts a fade only
     * when the wanted state changes. init sets it to false at once.
     */
    AtomicBoolean isShowTopButton = new AtomicBoolean(true);
    /**
     * Paging state shared by loadItems, its callbacks and the scroll listener: the request lock,
     * the end-of-results flag, the current page and the running count of downloaded items.
     */
    CurrentStatus status = new CurrentStatus();
    /**
     * Created once with an empty list. A reset load clears it only when the new response arrives,
     * so the old products stay visible while the request runs.
     */
    RecyclerProductAdapter adapter = new RecyclerProductAdapter(new LinkedList<Product>());
    /**
     * The sort choice not yet confirmed. lineupBtn resets it through setRadioSelected, because
     * checking a radio button fires onCheckedChanged.
     */
    FilterParams.SortType selectedSortType = FilterParams.SortType.UpdateTime;
    /**
     * The filter state shared by every panel. Handlers change its lists in place, and
     * baseQueryBuilder stores whatever instance it is given. initContainers reads its tags and
     * sort type directly, so it must be non-null by then.
     */
    @FragmentArg
    FilterParams params;

    /**
     * The breadcrumb text that showTopInfo flashes when the view is created, on resume and after
     * filter changes. setTopInfoString rebuilds it.
     */
    @FragmentArg
    String topMsg = null;

    /**
     * The first visible position plus the number of laid-out children, computed in onScrolled. It
     * drives both the next-page test and the go-top button.
     */
    int lastItemIdxInScreen = 0;
    /**
     * -1 lets position 0 animate on the first bind. A reset load sets it to 0, and onBind raises
     * it to each new position it binds.
     */
    int animatedItemIdx = -1;    // OnBind에서 animation을 주는 Index
    /**
     * The labels put back on the two tabs when a picker closes. They start as placeholder labels
     * and change as the user picks categories.
     */
    String savedFirstCategoryString = "카테고리";
    String savedSecondCategoryString = "상세분류";
    /**
     * The chosen names at depths 1, 2 and 3. An empty string means nothing is chosen at that
     * depth, and setTopInfoString depends on this.
     */
    String firstCategoryString01 = "";
    String firstCategoryString02 = "";
    String secondCategoryString = "";
    /**
     * Which depths hold a real choice. categoryBtn02 reads the first two to decide whether depth 3
     * can open or which message to show.
     */
    boolean firstCategorySelected01 = false;
    boolean firstCategorySelected02 = false;
    boolean secondCategorySelected = false;
    /**
     * Set by showContainer; it is true only while the product grid panel is showing.
     */
    boolean isProductList = true;
    /**
     * When false, the next response keeps the current tagCounts and eventKeywordCounts. onSuccess
     * sets it back to true after every response.
     */
    boolean isStyleSearch = true;
    /**
     * Set for next-page loads, so a page-2 response does not replace the tag counts. onSuccess
     * clears it.
     */
    boolean isMoreLoad = false;
    /**
     * The panel showContainer last showed, taken from that panel's tag. The tab listeners and
     * onBackPressed branch on it.
     */
    ContainerName containerName = ContainerName.ProductList;
    boolean fromSearch = false;
    /**
     * screenName() joins this with addedScreenName to build the name the base class reports.
     */
    ScreenName screenName = ScreenName.ProductList;
    String addedScreenName = "";

    public void setContainerName(ContainerName containerName) {
        this.containerName = containerName;
    }

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    public void setScreenName(ScreenName screenName) {
        this.screenName = screenName;
    }

    public void setAddedScreenName(String addedScreenName) {
        this.addedScreenName = addedScreenName;
    }

    @Override
    public String screenName() {
        // Example: SearchProductList with addedScreenName "shoes" gives "SearchProductList -
        // shoes". A null or empty addition gives just "SearchProductList", with no separator.
        return String.format("%s%s%s", screenName.toString(), addedScreenName==null||addedScreenName.length()==0?"":" - ", addedScreenName==null?"":addedScreenName);
    }

    /**
     * A null msg hides the banner. Any other text fades in after 300 ms over 300 ms, stays for
     * 2500 ms, fades out over 300 ms and is then set GONE, about 3.4 s in all. Nothing happens
     * before the views are bound.
     */
    public void showTopInfo(String msg) {
        if (topInfoTextView != null) {
            if (msg == null) {
                topInfoTextView.setVisibility(View.GONE);
            } else {
                // A set still running from an earlier call has its listeners removed before it is
                // ended and cancelled, so its end and cancel callbacks do not run and hide the
                // banner that the new set is about to show.
                if(animatorSet == null) {
                    animatorSet = new AnimatorSet();
                } else {
                    animatorSet.removeAllListeners();
                    animatorSet.end();
                    animatorSet.cancel();
                    animatorSet = new AnimatorSet();
                }

                topInfoTextView.setText(msg);

                ObjectAnimator alphaIn = ObjectAnimator.ofFloat(topInfoTextView, View.ALPHA, 0f, 1f);
                alphaIn.setStartDelay(300);
                alphaIn.setDuration(300);

                ObjectAnimator alphaOut = ObjectAnimator.ofFloat(topInfoTextView, View.ALPHA, 1f, 0f);
                alphaOut.setDuration(300);
                alphaOut.setStartDelay(2500);

                animatorSet.playSequentially(alphaIn, alphaOut);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Alpha is set to 0 before the view is made visible, so the text does not
                        // appear at full opacity during the 300 ms start delay.
                        topInfoTextView.setAlpha(0.0f);
                        topInfoTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The banner is hidden both when the set ends and when it is cancelled, so
                        // it never stays on screen with an alpha left partway.
                        topInfoTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        topInfoTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        }
    }

    // set topInfoString to set with Selected Category
    public void setTopInfoString() {
        // The depth strings are filled from the top down, so the first empty one ends the chain.
        // Example: "Outer", "Coat", "" with confirmed tags {"Red"} gives "Outer > Coat  + Red".
        // Tags follow the HashSet's iteration order.
        if ("".equals(firstCategoryString01)) {
            topMsg = getString(R.string.all);
        } else {
            if ("".equals(firstCategoryString02)) {
                topMsg = firstCategoryString01;
            } else if ("".equals(secondCategoryString)) {
                topMsg = firstCategoryString01 + " > " + firstCategoryString02;
            } else {
                topMsg = firstCategoryString01 + " > " + firstCategoryString02 + " > " + secondCategoryString;
            }
        }
        if (realSelectedItems != null && realSelectedItems.size() > 0) {
            for (String item : realSelectedItems) {
                topMsg += "  + " + item;
            }
        }
    }

    // Caution : DO NOT CHANGE REFERENCE OBJECT
    public QueryBuilder baseQueryBuilder(FilterParams params) {
        // Storing the argument as this.params keeps the fragment and every later handler working
        // on the same object. Passing a different instance replaces the fragment's whole filter
        // state.
        this.params = params;

        QueryBuilder queryBuilder = new QueryBuilder();
        // 50 items per page. loadItems overwrites the page number before each request.
        queryBuilder.setPagination(50, 1);

        // Null params give a query with no filters and no sort term.
        if (params != null) {
            queryBuilder.setFilters(params);
            FilterParams.SortType sortType = params.getSortType();

            // Switching on a null sort type throws NullPointerException, so getSortType must not
            // return null. Toss, NameAsc and Count fall through and add no sort term.
            switch (sortType) {
                case LowPrice: {
                    queryBuilder.addSort("product_price", "asc");
                    break;
                }
                case HighPrice: {
                    queryBuilder.addSort("product_price", "desc");
                    break;
                }
                case Hot: {
                    queryBuilder.addSort("current_score", "desc");
                    break;
                }
                case UpdateTime: {
                    queryBuilder.addSort("updated_at", "desc");
                    break;
                }
            }
        }

        // Sent with every request. The paging end test in loadItems compares result.getTotal()
        // with the number of items downloaded so far.
        queryBuilder.setRawParam("count", "true");

        return queryBuilder;
    }

    // 스타일 검색 -> 스타일 결과 / 나머지 -> 디테일 결과
    public void loadItems(QueryBuilder queryBuilder, boolean isStyleSearch) {
        // Both branches run the same load; only the flag differs. The tag confirm button passes
        // false so that its response does not replace the tag options the user is choosing from.
        if (isStyleSearch) {
            this.isStyleSearch = true;
            loadItems(queryBuilder);
        } else {
            this.isStyleSearch = false;
            loadItems(queryBuilder);
        }
    }

    /**
     * A non-null builder starts a fresh list at page 1. Null asks for the next page of lastQuery,
     * or builds the base query if nothing has loaded yet. While a request is in flight the call
     * does nothing, so a filter change made during a load is dropped, not queued.
     */
    public synchronized void loadItems(QueryBuilder queryBuilder) {
        if(!status.loadingLock.get()) {
            // The lock is taken before the request and released in both onSuccess and onError.
            // Each path must keep doing so, or no further load would ever start.
            status.loadingLock.set(true);
            // Captured as final so the callback knows whether to clear the list. It is computed
            // before the null branch below replaces queryBuilder.
            final boolean resetList = queryBuilder != null;

            if(resetList) {
                status.isEnd.set(false);
            }

            if(queryBuilder != null) {
                // Example: a filter change loads page 1. Two later scroll loads reuse that same
                // builder object as lastQuery and ask for pages 2 and 3.
                status.currentPage = 1;
            } else {
                if(lastQuery == null) {
                    queryBuilder = baseQueryBuilder(params);
                } else {
                    queryBuilder = lastQuery;
                    status.currentPage++;
                }

                isMoreLoad = true;
            }

            // The page is written into the very object kept as lastQuery, so lastQuery always
            // carries the page last requested.
            queryBuilder.setPage(status.currentPage);
            lastQuery = queryBuilder;

            log.info(queryBuilder.queryString());
            startProgress();

            getAPI().getProducts(queryBuilder, new ApiResponse<ProductsResponse>() {
                @Override
                public void onSuccess(ProductsResponse result) {
                    stopProgress();
                    // The reset work happens only once the response arrives: scroll to the top,
                    // re-enable the entry animation from position 0, zero the count and clear the
                    // adapter.
                    if(resetList) {
                        goTopButtonClick();
                        animatedItemIdx = 0;
                        status.downloadedItemsCount = 0;
                        adapter.clear();
                    }

                    // The count uses the raw response size, including items later skipped as
                    // invalid. Example: total 120 with pages of 50 gives counts of 50, 100 and
                    // 120, and isEnd is set after page 3.
                    status.downloadedItemsCount += result.getProducts().size();
                    if(result.getTotal() <= status.downloadedItemsCount) {
                        status.isEnd.set(true);
                    }

                    // 검색결과의 전체 카테고리는 최초 1회만 사용
                    if (categories == null) {
                        // Kept from the first response only, so later narrowed searches do not
                        // shrink it.
                        categories = result.getCategoryCounts();
                    }

                    // 검색결과의 스타일 카테고리는 최초 1회만 사용
                    if (styles == null) {
                        // The category picker is built from this tree. Because only the first
                        // response fills it, choosing a category does not remove the other
                        // categories from the picker.
                        styles = result.getStyleCounts();
                    }

                    // 겸색결과의 디테일 : 현재까지의 상품 리스트로 구성이 되므로 추가검색의 경우엔 업데이트를 하지 않음.
                    if (!isMoreLoad && isStyleSearch) {
                        // Replaced only on a fresh load that is not tag-driven. Next-page loads
                        // and tag confirmations keep the previous counts.
                        tagCounts = result.getTagCounts();
                        eventKeywordCounts = result.getEventKeywordCounts();
                    }

                    // detail list setting
                    sumCounts = new ArrayList<>();
                    // detail list setting, if tagCounts and eventKeywordCounts, detailCounts add
                    if (tagCounts != null && !tagCounts.isEmpty()) {
                        Category category = new Category();
                        category.setName("DETAILS");
                        sumCounts.add(category);
                        sumCounts.addAll(tagCounts);
                    }

                    if (eventKeywordCounts != null && !eventKeywordCounts.isEmpty()) {
                        Category category = new Category();
                        category.setName("KEYWORDS");
                        sumCounts.add(category);
                        sumCounts.addAll(eventKeywordCounts);
                    }

                    // Both flags go back to their defaults, so the next load of any kind starts
                    // again from a style search that is not a next-page load.
                    isStyleSearch = true;   // 스타일검색 끝 -> 다음번 로드때 다시 true
                    isMoreLoad = false;     //더보기 끝 -> 다음번 로드때 새로고침 디테일

                    // Items whose isValid is false are skipped. Each valid item is swapped for the
                    // object TossApp.dbHelper.get returns before it is added.
                    for (Product item : result.getProducts()) {
                        if (item.isValid()) {
                            item = TossApp.dbHelper.get(item);
                            adapter.add(item);
                        }
                    }
                    // Released last, after the adapter holds the new items, so a scroll event
                    // during this callback cannot start an overlapping load.
                    status.loadingLock.set(false);
                }

                @Override
                public void onError(ApiError error) {
                    // On a failed reset load the adapter is left untouched, so the previous
                    // results stay on screen.
                    stopProgress();
                    // The next load asks for the failed page again.
                    status.currentPage--;
                    status.loadingLock.set(false);
                    getAPI().baseErrorHandle(error, getActivity());
                }
            });
        }
    }

    /**
     * Posted to the grid so the scroll runs after any pending layout. onSuccess also calls it on
     * every reset load.
     */
    @Click(R.id.goTopButton)
    void goTopButtonClick() {
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.scrollToPosition(0);
                setGoTopButtonVisible(false, true);
            }
        });
    }

    /**
     * Fades between alpha 0 and 1 in the wanted direction. A duration of 0 applies the change at
     * once. The fill flags keep the final alpha after the animation ends.
     */
    void setGoTopButtonVisible(final boolean visible, boolean animate) {
        isShowTopButton.set(visible);
        Animation animation = new AlphaAnimation(visible ? 0.0f : 1.0f, !visible ? 0.0f : 1.0f);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        animation.setFillEnabled(true);
        animation.setDuration(animate ? 300 : 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button is made visible at the start of both directions, so a fade-out can be
                // seen before onAnimationEnd sets it GONE.
                goTopButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goTopButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        goTopButton.startAnimation(animation);
    }

    @Override
    protected void onAfterViews() {
        // initContainers must run before init and the first load. It creates selectedItems,
        // realSelectedItems and the tag adapter, which later handlers and setTopInfoString read.
        showTutorial();

        initContainers();
        showTopInfo(topMsg);
        getHeader().setTitle(getString(R.string.product));

        init();
        // The first load is a reset load built from the fragment argument params.
        loadItems(baseQueryBuilder(params));
    }

    public void init() {
        // The grid has two columns.
        gridView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        gridView.setAdapter(adapter);
        gridView.setItemAnimator(new DefaultItemAnimator());
        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Image loading is paused while the list is settling after a fling and resumed when it
            // goes idle.
            ImageLoader imageLoader = ImageLoader.getInstance();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    // 스크롤이 더 이상 일어나지 않을 때
                    case RecyclerView.SCROLL_STATE_IDLE:
                        imageLoader.resume();

                        // 스크롤이 FLING 중일때 loadReady상태일 경우 로딩을 체크해 로딩함.
                        if(loadReady) {
                            loadReady = false;
                            loadItems(null);
                        }
                        break;
                    // 스크롤이 일어나고 있고 최소 한번 이상은 액션이 일어났을때
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // FLING 상태에서 DRAGGING이 되었을 경우. 로딩중이라면 로딩하지 않는다.
                        if(loadReady) {
                            loadReady = false;
                            loadItems(null);
                        }
                        break;
                    // 매끈-한 스크롤이 되고 있을때
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        imageLoader.pause();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

                // A staggered grid reports one first-visible position per span. Only span 0's
                // value is used.
                int[] infos = new int[2];
                layoutManager.findFirstVisibleItemPositions(infos);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = infos[0];

                // Example: with 40 items, a first visible position of 28 and 8 children give 36.
                // Since 36 >= 35, a next page is requested unless a load is running or the end was
                // reached.
                lastItemIdxInScreen = firstVisibleItem + visibleItemCount;

                // 끝에서 5개 이내까지 스크롤 했을 때 로딩.
                if (lastItemIdxInScreen >= (totalItemCount - 5) && !status.loadingLock.get() && !status.isEnd.get()) {
                    // 스크롤 도중에는 loadReady를 true로 변경 해 놨다가, 스크롤이 멈추면 로딩한다.
                    if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                        // During a fling only the flag is set, so the load waits for
                        // onScrollStateChanged instead of starting mid-fling.
                        loadReady = true;
                    } else {
                        loadItems(null);
                    }
                }

                // The button shows above 10 and hides below 10. At exactly 10 neither test holds,
                // so the button keeps its state.
                if (!isShowTopButton.get() && lastItemIdxInScreen > 10) {
                    setGoTopButtonVisible(true, true);
                } else if (isShowTopButton.get() && lastItemIdxInScreen < 10) {
                    setGoTopButtonVisible(false, true);
                }
            }
        });

        // Starts hidden with no animation, which also sets isShowTopButton to false.
        setGoTopButtonVisible(false, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (adapter != null) {
            // Rebinding calls onBind for the visible rows again. A row animates only if its
            // position is not below animatedItemIdx.
            adapter.notifyDataSetChanged();
        }
        showTopInfo(topMsg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*---------------------------------------------------filter------------------------------------------------------*/
    QueryBuilder lastQuery;

    /**
     * Takes the result of request code 2000. Only result code 1 applies the returned params, which
     * are read without a null check on that path.
     */
    @OnActivityResult(2000)
    void onResult(int resultCode, @OnActivityResult.Extra FilterParams params) {
        if (resultCode == 1) {
            GA.event(fromSearch ? GAEventCategory.SearchResult : GAEventCategory.ProductListView, GAEventAction.Filter, params.getSortType() + "^" + params.getCategories());
            // baseQueryBuilder makes the returned object the fragment's params. Every later panel
            // therefore edits the filters that came back from the other screen.
            QueryBuilder queryBuilder = baseQueryBuilder(params);
            loadItems(queryBuilder);
        }
    }

    /*---------------------------------------------------filter------------------------------------------------------*/

    /*---------------------------------------------------Category Search------------------------------------------------------*/
    public enum ViewStatus {ViewIsOn, ViewIsOff, ViewIsDisabled}

    /**
     * These values are stored as View tags on the six panels, and showContainer reads them back
     * into containerName.
     */
    public enum ContainerName {ProductList, FirstCategory01, FirstCategory02, SecondCategory, Lineup, Tag}

    public enum ScreenName {ProductList, MyMall, TopCategoriesProductList, TopProductList, NewProductList, SearchProductList}

    List<Category> categories;

    // ---------------------------------------- 스타일 검색기반 카운트 값 ----------------------------------------
    List<Category> styles;


    // ---------------------------------------- 디테일 검색기반 카운트 값 ----------------------------------------

    // tag: 디테일 검색 - 태그 추출 (tagCounts + eventKeywordCounts)
    List<Category> tagCounts;
    List<Category> eventKeywordCounts;

    // 위의 태그리스트 + 이벤트 키워드 리스트 (태그 그리드를 만들기 위한 리스트)
    List<Category> sumCounts;

    /**
     * The picker adapters are replaced whenever a list is opened or a choice moves to the next
     * depth.
     */
    CategorySearchAdapter firstListAdapter01;
    CategorySearchAdapter firstListAdapter02;
    CategorySearchAdapter secondListAdapter;
    TagGridAdapter tagGridAdapter;

    // 임시태그부분 (컨펌 버튼을 눌렀을 때 실제 tag 값으로 되도록)
    Set<String> selectedItems;

    // 원래 태그값
    Set<String> realSelectedItems;

    Animation fadeInAnimation;

    private void setSelectedCategory(boolean firstCategory01, boolean firstCategory02, boolean secondCategory) {
        this.firstCategorySelected01 = firstCategory01;
        this.firstCategorySelected02 = firstCategory02;
        this.secondCategorySelected = secondCategory;
    }

    private void setSelectedCategoryStrings(String first01, String first02, String second) {
        this.firstCategoryString01 = first01;
        this.firstCategoryString02 = first02;
        this.secondCategoryString = second;
    }

    /**
     * All four tabs become unclickable at 40% opacity. The category tabs also get ViewIsOff and
     * the down arrow.
     */
    private void showButtonsDisabled() {
        int clear = this.getResources().getColor(R.color.Clear);

        categoryBtn01.setTag(ViewStatus.ViewIsOff);
        categoryBtn01.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.tgl_down_white), null);
        categoryBtn01.setClickable(false);
        categoryBtn01.setAlpha(0.4f);
        categoryBtn01.setBackgroundColor(clear);

        categoryBtn02.setTag(ViewStatus.ViewIsOff);
        categoryBtn02.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.tgl_down_white), null);
        categoryBtn02.setClickable(false);
        categoryBtn02.setAlpha(0.4f);
        categoryBtn02.setBackgroundColor(clear);

        lineupBtn.setClickable(false);
        lineupBtn.setAlpha(0.4f);
        lineupBtn.setBackgroundColor(clear);

        tagBtn.setClickable(false);
        tagBtn.setAlpha(0.4f);
        tagBtn.setBackgroundColor(clear);
    }

    /**
     * Like showButtonsDisabled but clickable and fully opaque. Resetting the category tags to
     * ViewIsOff means the next click on either tab opens its picker.
     */
    private void showButtonsEnabled() {
        int clear = this.getResources().getColor(R.color.Clear);

        categoryBtn01.setTag(ViewStatus.ViewIsOff);
        categoryBtn01.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.tgl_down_white), null);
        categoryBtn01.setClickable(true);
        categoryBtn01.setAlpha(1f);
        categoryBtn01.setBackgroundColor(clear);

        categoryBtn02.setTag(ViewStatus.ViewIsOff);
        categoryBtn02.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.tgl_down_white), null);
        categoryBtn02.setClickable(true);
        categoryBtn02.setAlpha(1f);
        categoryBtn02.setBackgroundColor(clear);

        lineupBtn.setClickable(true);
        lineupBtn.setAlpha(1f);
        lineupBtn.setBackgroundColor(clear);

        tagBtn.setClickable(true);
        tagBtn.setAlpha(1f);
        tagBtn.setBackgroundColor(clear);
    }

    /**
     * Dims every tab, then re-enables only v on a red background. For the two category tabs,
     * selected chooses between the open state (ViewIsOn, up arrow, bold) and the closed state. For
     * the image tabs it has no effect.
     */
    private void showButtonSelected(View v, boolean selected) {
        showButtonsDisabled();

        v.setClickable(true);
        v.setAlpha(1f);
        v.setBackgroundColor(Color.parseColor("#AB3538"));

        if (v == categoryBtn01 || v == categoryBtn02) {
            TextView tv = (TextView) v;

            if (selected == true) {
                tv.setTag(ViewStatus.ViewIsOn);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.tgl_up_white), null);
                tv.setTypeface(null, Typeface.BOLD);
            } else {
                tv.setTag(ViewStatus.ViewIsOff);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.tgl_down_white), null);
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void hideContainers() {
        productListContainer.setVisibility(View.GONE);
        firstCategoryContainer01.setVisibility(View.GONE);
        firstCategoryContainer02.setVisibility(View.GONE);
        secondCategoryContainer.setVisibility(View.GONE);
        lineupContainer.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
    }

    /**
     * A view without a tag leaves containerName unchanged. Showing the tag panel always installs a
     * new TagGridAdapter, so the grid reflects the current sumCounts.
     */
    private void showContainer(View v) {
        hideContainers();

        v.setVisibility(View.VISIBLE);

        Object tag = v.getTag();

        if (tag != null) {
            containerName = (ContainerName) tag;
        }

        if (v == productListContainer) {
            isProductList = true;
        } else {
            isProductList = false;
        }

        if (v == tagContainer) {
            tagGridAdapter = new TagGridAdapter();
            tagGridView.setAdapter(tagGridAdapter);
        }
    }

    /**
     * Applies a final category choice. It drops all tag and keyword selections, leaves only the
     * chosen style in params, reloads from page 1 and refreshes the breadcrumb and tag panel. The
     * callers set the matching depth string before calling.
     */
    private void showProductList(TextView categoryBtn, String categoryString, int categoryDepth) {
        selectedItems.clear();
        realSelectedItems.clear();

        params.getTags().clear();
        params.getEventKeywords().clear();

        showButtonSelected(categoryBtn, false);
        showContainer(productListContainer);

        categoryBtn.setText(stringCheck(categoryString));

        // 카테고리 검색이 적용되기 전에 스타일을 비워 놓아야 한다.
        params.getStyles().clear();

        showButtonsEnabled();

        // The all row at depth 1 clears every depth and adds no style, so the query covers all
        // products.
        if (categoryDepth == 1) {
            if (getString(R.string.all).equals(categoryString)) {
                setSelectedCategory(false, false, false);
                setSelectedCategoryStrings(getString(R.string.all), "", "");
                savedFirstCategoryString = getString(R.string.all);
                savedSecondCategoryString = getString(R.string.showDetails);
                categoryBtn.setText(stringCheck(savedFirstCategoryString));
            } else {
                setSelectedCategory(true, false, false);
                // firstCategoryString01 already holds the chosen name, set by the depth-1 click
                // before this call.
                setSelectedCategoryStrings(firstCategoryString01, "", "");
                params.getStyles().add(categoryString);
                this.savedFirstCategoryString = categoryString;
            }
        } else if (categoryDepth == 2) {
            // This branch handles an entry that reads "<depth-1 name> <all>". It filters by the
            // depth-1 style and marks depth 2 as not chosen.
            if ((firstCategoryString01 + " " + getString(R.string.all)).equals(categoryString)) {
                setSelectedCategory(true, false, false);
                setSelectedCategoryStrings(firstCategoryString01, categoryString, "");
                params.getStyles().add(firstCategoryString01);
                this.savedFirstCategoryString = categoryString;
            } else {
                setSelectedCategory(true, true, false);
                setSelectedCategoryStrings(firstCategoryString01, categoryString, "");
                params.getStyles().add(categoryString);
                this.savedFirstCategoryString = categoryString;
            }
        } else if (categoryDepth == 3) {
            // The depth-3 list's row 0 was relabelled by setFirstItemString with
            // savedFirstCategoryString, which after a depth-2 choice equals firstCategoryString02.
            // Example: after "Coat", tapping "Coat <all>" filters by "Coat" and leaves depth 3
            // unchosen, though the breadcrumb still gets the label.
            if ((firstCategoryString02 + " " + getString(R.string.all)).equals(categoryString)) {
                setSelectedCategory(true, true, false);
                setSelectedCategoryStrings(firstCategoryString01, firstCategoryString02, categoryString);
                params.getStyles().add(firstCategoryString02);
                this.savedSecondCategoryString = categoryString;
                categoryBtn.setText(stringCheck(savedSecondCategoryString));
            } else {
                setSelectedCategory(true, true, true);
                setSelectedCategoryStrings(firstCategoryString01, firstCategoryString02, secondCategoryString);
                params.getStyles().add(categoryString);
                this.savedSecondCategoryString = categoryString;
            }
        }

        // The params just edited are passed back in, so this.params keeps the same object.
        QueryBuilder queryBuilder = baseQueryBuilder(params);
        loadItems(queryBuilder);

        setTopInfoString();
        showTopInfo(topMsg);

        // params' tag lists were cleared above, so the working selection starts empty. It must be
        // replaced before the new TagGridAdapter reads it.
        selectedItems = new HashSet<String>();
        selectedItems.addAll(params.getTags());
        selectedItems.addAll(params.getEventKeywords());

        tagGridAdapter = new TagGridAdapter();
        tagGridView.setAdapter(tagGridAdapter);
    }

    /**
     * Wires the tabs, placeholder lists, selection sets and sort controls. It must run once the
     * views exist and before any tab can be clicked.
     */
    private void initContainers() {
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in);

        productListContainer.setTag(ContainerName.ProductList);
        firstCategoryContainer01.setTag(ContainerName.FirstCategory01);
        firstCategoryContainer02.setTag(ContainerName.FirstCategory02);
        secondCategoryContainer.setTag(ContainerName.SecondCategory);
        lineupContainer.setTag(ContainerName.Lineup);
        tagContainer.setTag(ContainerName.Tag);

        this.categoryBtn01.setTag(ViewStatus.ViewIsOff);
        this.categoryBtn02.setTag(ViewStatus.ViewIsOff);

        this.categoryBtn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While open, this tab closes the depth-1 list back to the grid, or steps back
                // from the depth-2 list to the depth-1 list. From the depth-2 list the tag stays
                // ViewIsOn.
                if (v.getTag().equals(ViewStatus.ViewIsOn)) {

                    if (containerName == ContainerName.FirstCategory01) {
                        v.setTag(ViewStatus.ViewIsOff);
                        showButtonsEnabled();
                        showContainer(productListContainer);
                        ((TextView) v).setText(stringCheck(savedFirstCategoryString));
                        stopListAnimation(firstListView01);
                    } else if (containerName == ContainerName.FirstCategory02) {
                        v.setTag(ViewStatus.ViewIsOn);
                        showContainer(firstCategoryContainer01);
                        ((TextView) v).setText(stringCheck(savedFirstCategoryString));
                        stopListAnimation(firstListView02);
                    }

                } else if (v.getTag().equals(ViewStatus.ViewIsOff)) {
                    // 카테고리 1뎁스만 선택
                    if (styles == null) return;
                    v.setTag(ViewStatus.ViewIsOn);

                    // The picker needs styles from the first response; before one arrives the
                    // click does nothing. The depth-1 list holds the top-level style names, and
                    // the adapter adds the all row in front.
                    ArrayList<String> depth01 = new ArrayList<String>();
                    for (Category itemDepth01 : styles) {
                        depth01.add(itemDepth01.getName());
                    }

                    firstListAdapter01 = new CategorySearchAdapter(depth01, 1);
                    firstListView01.setAdapter(firstListAdapter01);
                    firstListAdapter01.notifyDataSetChanged();
                    showButtonSelected(v, true);
                    showContainer(firstCategoryContainer01);
                    ((TextView) v).setText(stringCheck(savedFirstCategoryString));

                    return;
                }
            }
        });

        this.categoryBtn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the depth-3 list restores the saved depth-3 label and returns to the
                // grid.
                if (v.getTag().equals(ViewStatus.ViewIsOn)) {

                    v.setTag(ViewStatus.ViewIsOff);
                    showButtonsEnabled();
                    showContainer(productListContainer);
                    ((TextView) v).setText(stringCheck(savedSecondCategoryString));

                } else if (v.getTag().equals(ViewStatus.ViewIsOff)) {
                    // Depth 3 opens only after a depth-2 choice. Its entries are the children of
                    // whichever depth-2 style matches the chosen depth-2 name, firstCategoryString02.
                    if (firstCategorySelected02 == true) {
                        // 카테고리 3뎁스 선택
                        v.setTag(ViewStatus.ViewIsOn);

                        // Every depth-1 style is scanned and depth-2 nodes are matched by name
                        // only. If two parents have children with the same name, their depth-3
                        // entries are merged.
                        ArrayList<String> depth03 = new ArrayList<String>();
                        for (Category itemDepth01 : styles) {

                            for (Category itemDepth02 : itemDepth01.getChildren()) {
                                if (itemDepth02.getName().equals(firstCategoryString02)) {
                                    for (Category itemDepth03 : itemDepth02.getChildren()) {
                                        depth03.add(itemDepth03.getName());
                                    }
                                }
                            }
                        }

                        // With no entries a message is shown and no list opens.
                        if (depth03.size() == 0) {
                            showTopInfo("상세분류가 존재하지 않습니다.");
                            return;
                        } else {
                            secondListAdapter = new CategorySearchAdapter(depth03, 3);
                            // Row 0 becomes "<saved depth-2 name> <all>", the form showProductList
                            // checks for at depth 3.
                            secondListAdapter.setFirstItemString(savedFirstCategoryString);
                            secondListView.setAdapter(secondListAdapter);
                            secondListAdapter.notifyDataSetChanged();
                            showButtonSelected(v, true);
                            showContainer(secondCategoryContainer);
                            ((TextView) v).setText(stringCheck(savedSecondCategoryString));
                            return;

                        }
                    } else if (firstCategorySelected01 == true) {
                        // A depth-1 choice without depth 2 gets a message that no details exist.
                        // No choice at all gets a message asking for a category first.
                        showTopInfo("상세분류가 존재하지 않습니다.");
                        return;
                    } else {
                        showTopInfo("카테고리를 먼저 선택해주세요.");
                        return;
                    }
                }
            }
        });

        // 정렬 탭
        this.lineupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort cannot open while a category list is showing. Otherwise the tab toggles the
                // sort panel, first re-checking the radio button for the confirmed sort so an
                // unconfirmed choice is discarded.
                if (containerName == ContainerName.FirstCategory01 || containerName == ContainerName.FirstCategory02 || containerName == ContainerName.SecondCategory) {
                    Toast.makeText(getActivity(), "카테고리 선택을 마친 후 선택 가능합니다.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    setRadioSelected(params.getSortType());

                    if (containerName == ContainerName.Lineup) {
                        showButtonsEnabled();
                        showContainer(productListContainer);
                    } else {
                        showButtonSelected(lineupBtn, true);
                        showContainer(lineupContainer);
                    }
                }
            }
        });


        // 디테일 탭
        this.tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same gate as the sort tab. When the panel opens, the working selection
                // is reset to the confirmed one. showContainer must run before groupExpand,
                // because it installs the adapter that groupExpand works on.
                if (containerName == ContainerName.FirstCategory01 || containerName == ContainerName.FirstCategory02 || containerName == ContainerName.SecondCategory) {
                    Toast toast = Toast.makeText(getBaseActivity(), "카테고리 선택을 마친 후 선택 가능합니다.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toast.show();
                    return;
                } else {
                    if (containerName == ContainerName.Tag) {
                        showButtonsEnabled();
                        showContainer(productListContainer);
                    } else {
                        selectedItems.clear();
                        selectedItems.addAll(realSelectedItems);
                        showButtonSelected(tagBtn, true);
                        showContainer(tagContainer);

                        tagGridAdapter.groupExpand();
                    }
                }
            }
        });


        // Single-entry placeholders used until real data arrives. The depth-1 and depth-3 adapters
        // add an all row, so those two lists start with two rows.
        ArrayList<String> categoryString1 = new ArrayList<String>(Arrays.asList(getString(R.string.showStyle)));
        ArrayList<String> categoryString2 = new ArrayList<String>(Arrays.asList(getString(R.string.showStyle)));
        ArrayList<String> categoryString3 = new ArrayList<String>(Arrays.asList(getString(R.string.showDetails)));

        firstListAdapter01 = new CategorySearchAdapter(categoryString1, 1);
        firstListView01.setAdapter(firstListAdapter01);

        firstListAdapter02 = new CategorySearchAdapter(categoryString2, 2);
        firstListView02.setAdapter(firstListAdapter02);

        secondListAdapter = new CategorySearchAdapter(categoryString3, 3);
        secondListView.setAdapter(secondListAdapter);


        // The working set (edited by taps) and the confirmed set (applied by the confirm button)
        // both start from params' tags and event keywords.
        selectedItems = new HashSet<String>();
        // 태그 설정
        selectedItems.addAll(params.getTags());
        selectedItems.addAll(params.getEventKeywords());

        tagGridAdapter = new TagGridAdapter();
        tagGridView.setAdapter(tagGridAdapter);

        realSelectedItems = new HashSet<String>();
        realSelectedItems.addAll(selectedItems);

        // 정렬
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The Toss, NameAsc and Count buttons are hidden below but still mapped, so
                // setRadioSelected can check them.
                switch (checkedId) {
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
                }
            }
        });

        /* 가려야 하는 기능 */
        getView().findViewById(R.id.lineup_radio_count).setVisibility(View.GONE);
        // These three sort options are hidden. baseQueryBuilder adds no sort term for their types
        // anyway.
        getView().findViewById(R.id.lineup_radio_name_asc).setVisibility(View.GONE);
        getView().findViewById(R.id.lineup_radio_update_toss).setVisibility(View.GONE);

        // Checking the radio button fires onCheckedChanged, which sets selectedSortType to match
        // params.
        setRadioSelected(params.getSortType());

        // 정렬 확인버튼
        lineupConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the pending sort to params and reloads from page 1, unless a load is
                // already running. The breadcrumb is flashed again unchanged.
                showContainer(productListContainer);
                showButtonsEnabled();

                GA.event(GAEventCategory.ProductListView, GAEventAction.Sort, selectedSortType.toString());

                params.setSortType(selectedSortType);
                QueryBuilder queryBuilder = baseQueryBuilder(params);

                loadItems(queryBuilder);
                showTopInfo(topMsg);
            }
        });

        // 디테일 확인버튼
        tagConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContainer(productListContainer);
                showButtonsEnabled();

                // Confirming copies the working set into the confirmed set that the breadcrumb and
                // groupExpand read.
                realSelectedItems.clear();
                realSelectedItems.addAll(selectedItems);

                Set<String> tempTags = new HashSet<String>();
                Set<String> tempEventKeywords = new HashSet<String>();

                // 디테일 검색, 스타일 검색 분리
                if (tagCounts != null) for (Category category1 : tagCounts) {
                    if (selectedItems.contains(category1.getName())) {
                        tempTags.add(category1.getName());
                    } else if (category1.getChildren() != null) {
                        for (Category category2 : category1.getChildren()) {
                            if (selectedItems.contains(category2.getName())) {
                                tempTags.add(category2.getName());
                            }
                        }
                    }
                }

                if (eventKeywordCounts != null) for (Category category1 : eventKeywordCounts) {
                    if (selectedItems.contains(category1.getName())) {
                        tempEventKeywords.add(category1.getName());
                    } else if (category1.getChildren() != null) {
                        for (Category category2 : category1.getChildren()) {
                            if (selectedItems.contains(category2.getName())) {
                                tempEventKeywords.add(category2.getName());
                            }
                        }
                    }
                }

                // New lists replace the old ones rather than editing them in place.
                params.setTags(new ArrayList<String>(tempTags));
                params.setEventKeywords(new ArrayList<String>(tempEventKeywords));

                // Example: tags [A, B] and no keywords give "Tags^[A,B]^[]", since the list
                // separators are compacted.
                String label = ("Tags^" + params.getTags().toString() + "^" + params.getEventKeywords().toString()).replace(", ", ",");
                GA.event(GAEventCategory.ProductListView, GAEventAction.Filter, label);

                QueryBuilder queryBuilder = baseQueryBuilder(params);

                setTopInfoString();
                showTopInfo(topMsg);

                // Passing false keeps the current tag and keyword counts, so the panel still
                // offers the same options after filtering by them.
                loadItems(queryBuilder, false);
            }
        });

        // Returning true consumes the click. Header groups, which getGroupView builds as
        // FilterHeaderCell_, therefore cannot be collapsed or expanded, while ordinary groups
        // toggle as usual.
        tagGridView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 대분류를 닫을 수 없도록 분기 처리
                return v.getClass() == FilterHeaderCell_.class;
            }
        });
    }

    /**
     * Stops the staggered fade animations that CategorySearchAdapter.bind started on each visible
     * row.
     */
    public void stopListAnimation(ListView list) {
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                list.getChildAt(i).clearAnimation();
            }
        }
    }

    /**
     * UpdateTime and any type without a case fall back to the update button. Requires the
     * fragment's view to exist.
     */
    public void setRadioSelected(FilterParams.SortType sortType) {
        int radioId = R.id.lineup_radio_update;

        switch (sortType) {
            case LowPrice:
                radioId = R.id.lineup_radio_lowprice;
                break;
            case HighPrice:
                radioId = R.id.lineup_radio_highprice;
                break;
            case Hot:
                radioId = R.id.lineup_radio_hot;
                break;
            case Count:
                radioId = R.id.lineup_radio_count;
                break;
            case NameAsc:
                radioId = R.id.lineup_radio_name_asc;
                break;
            case Toss:
                radioId = R.id.lineup_radio_update_toss;
                break;
        }

        ((RadioButton) getView().findViewById(radioId)).setChecked(true);
    }

    /**
     * Fits str into categoryBtn01's text area: its width minus both paddings and the right-hand
     * arrow. Null or empty gives an empty string. Text that fits is returned unchanged; otherwise
     * the longest prefix that still fits with ".." added is returned.
     */
    public String stringCheck(String str) {
        String returnString = "";

        if (str == null || str.isEmpty() || "".equals(str)) {
            str = returnString;
            return str;
        }
        TextView tv = (TextView) getView().findViewById(R.id.categoryBtn01);
        Paint myPaint = tv.getPaint();

        // 탭 넓이 - 패딩 - 화살표아이콘 넓이
        float maxWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight() - tv.getCompoundDrawables()[2].getMinimumWidth();
        String textToMeasure;
        int cut = -1;

        if (str.length() == myPaint.breakText(str, true, maxWidth, null)) {
            return str;
        } else {
            // Example: "ABCDE.." fits but "ABCDEF.." does not. The loop stops at i = 5, giving
            // "ABCDE..". If even one character plus ".." overflows, cut is 0 and the original
            // string is returned.
            for (int i = 0; i < str.length(); i++) {
                // " .." 표시자리를 붙인 Substring이 Maxwidth를 넘기 시작하는 위치를 찾음
                textToMeasure = str.substring(0, i + 1) + "..";
                int fitCount = myPaint.breakText(textToMeasure, true, maxWidth, null);

                if (textToMeasure.length() != fitCount) {
                    cut = i;
                    break;
                }
            }

            // returnString = substring + .. 뒤에 붙일 붙임표
            if (cut > 0) {
                returnString = str.substring(0, cut) + "..";
            } else {
                returnString = str;
            }

            str = returnString;
            return str;
        }
    }

    /**
     * On the grid, back is left to the caller. From the depth-2 list it steps back to depth 1 and
     * keeps the tab states. From any other panel it returns to the grid and re-enables the tabs,
     * then returns true to consume the event.
     */
    @Override
    public boolean onBackPressed() {
        // backPressed가 되어서는 안되는 부분 return true 로 다음 backPressed를 실행시키지 않음
        if (containerName == ContainerName.ProductList) {
            return false;
        } else {
            if (containerName == ContainerName.FirstCategory02) {
                categoryBtn01.setText(getString(R.string.showStyle));
                showContainer(firstCategoryContainer01);
            } else if (containerName == ContainerName.Lineup) {
                showContainer(productListContainer);
                showButtonsEnabled();
            } else if (containerName == ContainerName.Tag) {
                showContainer(productListContainer);
                showButtonsEnabled();
            } else {
                showContainer(productListContainer);
                showButtonsEnabled();
            }
        }

        return true;
    }

    /**
     * Answers from containerName, not from the isProductList field.
     */
    public boolean isProductList() {
        return containerName == ContainerName.ProductList;
    }

    // 태그 adapter
    class TagGridAdapter extends ExpandableGridAdapter {
        /**
         * Groups come from sumCounts: sentinel headers followed by tag or keyword categories. In
         * each group's grid, cell 0 is the "select all" entry, and the other cells are its
         * children in order. It reads and edits the shared selectedItems.
         */
        @Override
        public int getGridColumnNum() {
            return 2;
        }

        @Override
        public int getGridChildrenCount(int groupPosition) {
            // Example: a group with 3 children has 4 cells. A group without children has 1 cell,
            // which stands for the group itself.
            List<Category> children = sumCounts.get(groupPosition).getChildren();

            // (+1) 0번 자리엔 all 들어가므로..
            return children == null ? 1 : children.size() + 1;
        }

        @Override
        public GridView gridViewInflate() {
            GridView grid = new GridView(getActivity());
            grid.setNumColumns(2);
            return grid;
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
            // Cell 0 has no child object, so it returns null. Callers use the group itself for
            // that cell.
            return childPosition == 0 ? null : (TreeModel) getGroup(groupPosition).getChildren().get(childPosition - 1);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Example: group 2, cell 5 gives 20005. Ids stay distinct while no group has 10000 or
            // more cells.
            return groupPosition * 10000 + childPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View convertViewObj;
            TreeModel item = getGroup(groupPosition);

            // Matches the sentinel names that onSuccess inserts. A recycled view is reused only if
            // it is the same generated class, because header and group cells share one recycler.
            if ("DETAILS".equals(item.getText()) || "KEYWORDS".equals(item.getText())) {
                FilterHeaderCell cell;
                if (convertView == null) {
                    cell = FilterHeaderCell_.build(getActivity());
                    convertViewObj = cell;
                } else {
                    if (convertView.getClass() != FilterHeaderCell_.class) {
                        cell = FilterHeaderCell_.build(getActivity());
                        convertViewObj = cell;
                    } else {
                        cell = (FilterHeaderCell) convertView;
                        convertViewObj = cell;
                    }
                }
                cell.bind(item.getText());
            } else {
                FilterGroupCell cell;
                if (convertView == null) {
                    cell = FilterGroupCell_.build(getActivity());
                    convertViewObj = cell;
                } else {
                    if (convertView.getClass() != FilterGroupCell_.class) {
                        cell = FilterGroupCell_.build(getActivity());
                        convertViewObj = cell;
                    } else {
                        cell = (FilterGroupCell) convertView;
                        convertViewObj = cell;
                    }
                }
                cell.bind(item, isExpanded);
            }
            return convertViewObj;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getGridChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
            FilterChildCell cell;
            if (convertView == null) {
                cell = FilterChildCell_.build(getActivity());
            } else {
                cell = (FilterChildCell) convertView;
            }

            // These defaults describe the "select all" cell; a count of -1 marks it. A group
            // without children takes the else branch with the group as model, so its single cell
            // shows the group's own name and count.
            String title = getString(R.string.filterMenu_selectAll);
            Integer count = -1;
            boolean isSelected = true;
            final TreeModel pItem = getGroup(groupPosition);
            final List<TreeModel> children = pItem.getChildren() == null ? new ArrayList<TreeModel>() : pItem.getChildren();
            boolean hasChildren = children != null && children.size() != 0;
            final boolean childrenExist = hasChildren;
            final TreeModel model = childPosition == 0 ? pItem : getChild(groupPosition, childPosition);

            // The all cell is checked when every child is selected, or when the group name itself
            // is in the set.
            if (hasChildren && childPosition == 0) {
                for (TreeModel child : children) {
                    if (!selectedItems.contains(child.getText())) {
                        isSelected = false;
                        break;
                    }
                }

                if (selectedItems.contains(pItem.getText())) {
                    isSelected = true;
                }
            } else {
                title = model.getText();
                count = model.getCount();

                // A child is checked if its own name is selected, or if its group's name stands
                // for all of its children.
                if (selectedItems.contains(model.getText()) || selectedItems.contains(pItem.getText())) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }
            }

            cell.bind(title, count, isSelected, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is cast to CheckBox, so cell.bind must attach this listener to a
                    // CheckBox. isChecked then gives the state after the tap.
                    CheckBox checkbox = (CheckBox) v;

                    boolean isAllButton = childPosition == 0 && childrenExist;
                    boolean isAllSelected = childrenExist && selectedItems.contains(pItem.getText());

                    // The set is kept normalized: once every child is selected, they are replaced
                    // by the group name. Example: children A, B, C with {A, B}; checking C gives
                    // {Color}; checking the all cell also gives {Color}.
                    if (checkbox.isChecked()) {
                        if (isAllButton) {
                            for (TreeModel category : children) {
                                selectedItems.remove(category.getText());
                            }
                            selectedItems.add(pItem.getText());
                        } else {
                            selectedItems.add(model.getText());

                            boolean isUnSelectedItemFound = false;
                            for (TreeModel category : children) {
                                if (!selectedItems.contains(category.getText())) {
                                    isUnSelectedItemFound = true;
                                }
                            }

                            if (!isUnSelectedItemFound) {
                                for (TreeModel category : children) {
                                    selectedItems.remove(category.getText());
                                }
                                selectedItems.add(pItem.getText());
                            }
                        }
                    } else {
                        // Unchecking a child of a fully selected group first expands the group
                        // name back into all its children. Example: {Color}; unchecking B gives
                        // {A, C}; unchecking the all cell gives {}.
                        if (childrenExist) {
                            for (TreeModel category : children) {
                                if (isAllSelected) {
                                    selectedItems.add(category.getText());
                                }

                                if (isAllButton) {
                                    selectedItems.remove(category.getText());
                                }
                            }
                            selectedItems.remove(pItem.getText());
                        }

                        selectedItems.remove(model.getText());
                    }

                    // Refreshes every cell, because one tap can change the all cell and its
                    // siblings too.
                    tagGridAdapter.notifyDataSetChanged();
                }
            });

            return cell;
        }

        /**
         * Expands each group whose name, or any child's name, is in the confirmed selection. A
         * child match stops only that group's child scan, so later groups with a child of the same
         * name also expand.
         */
        public void groupExpand() {
            int gc;
            int cc;
            TreeModel child;
            for (String item : realSelectedItems) {
                gc = getGroupCount();

                for (int i = 0; i < gc; i++) {
                    cc = getGridChildrenCount(i);

                    if (item.equals(getGroup(i).getText())) {
                        tagGridView.expandGroup(i);
                        break;
                    } else {
                        for (int j = 1; j < cc; j++) {
                            child = getChild(i, j);

                            if (item.equals(getChild(i, j).getText())) {
                                tagGridView.expandGroup(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    // 카테고리 분류 adapter
    class CategorySearchAdapter extends BaseItemAdapter<CategorytSearchCell, String> {
        /**
         * Depth 1 lists style names, depth 2 their children, and depth 3 the grandchildren. The
         * depth decides what a tap does in bind.
         */
        private int depth = 0;

        public CategorySearchAdapter(List<String> items, int depth) {
            super(items);
            this.depth = depth;

            // 1뎁스, 3뎁스 모두 첫번째 줄엔 전체 항목을 넣어주기 위해.
            if (depth == 1 || depth == 3) {
                this.items.add(0, getString(R.string.all));
            }
        }

        /**
         * Used at depth 3 to relabel the all row. Example: "Coat" gives "Coat <all>", which
         * showProductList compares against.
         */
        public void setFirstItemString(String preCategory) {
            items.set(0, preCategory + " " + getString(R.string.all));
        }

        @Override
        public CategorytSearchCell inflateView() {
            return CategorytSearchCell_.build(getActivity());
        }

        @Override
        public void bind(final CategorytSearchCell cell, int position, final String item) {
            cell.bind(item);
            switch (depth) {
                case 1:
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A name with no children, including the all row (no style has that
                            // name), is a final choice and goes straight to showProductList at
                            // depth 1. Otherwise the children open as the depth-2 list.
                            firstCategoryString01 = item;
                            ArrayList<String> depth02 = new ArrayList<String>();

                            for (Category itemDepth01 : styles) {
                                if (itemDepth01.getName().equals(item)) {
                                    for (Category itemDepth02 : itemDepth01.getChildren()) {
                                        depth02.add(itemDepth02.getName());
                                    }
                                }
                            }

                            if (depth02.isEmpty()) {
                                showProductList(categoryBtn01, item, 1);
                                categoryBtn02.setText(getString(R.string.showDetails));
                            } else {
                                // second 화면하단 클릭시 쓸 리스트
                                firstListAdapter02 = new CategorySearchAdapter(depth02, 2);
                                firstListView02.setAdapter(firstListAdapter02);
                                firstListAdapter02.notifyDataSetChanged();

                                showContainer(firstCategoryContainer02);
                                categoryBtn01.setText(stringCheck(item));
                            }

                            GA.event(GAEventCategory.ProductListView, GAEventAction.Filter, "Depth1^" + item);
                        }
                    });
                    break;

                case 2:
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Depth-2 taps are always final choices, and they also reset the
                            // depth-3 tab's label.
                            firstCategoryString02 = item;
                            showProductList(categoryBtn01, item, 2);
                            categoryBtn02.setText(getString(R.string.showDetails));

                            GA.event(GAEventCategory.ProductListView, GAEventAction.Filter, "Depth2^" + item);
                        }
                    });
                    break;

                case 3:
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Depth-3 choices update the second tab, categoryBtn02, not the first.
                            secondCategoryString = item;
                            showProductList(categoryBtn02, item, 3);

                            GA.event(GAEventCategory.ProductListView, GAEventAction.Filter, "Depth3^" + item);
                        }
                    });
                    break;
            }

            // Rows fade in 20 ms apart by position, so row 5 starts 100 ms late. Each row cannot
            // be clicked until its fade ends.
            Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fade.setStartOffset(position * 20);
            fade.setAnimationListener(new Animation.AnimationListener() {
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
            cell.startAnimation(fade);

        }

        /**
         * Empties the list and redraws it.
         */
        public void clear() {
            items.clear();
            this.notifyDataSetChanged();
        }
    }
    /*---------------------------------------------------Category Search------------------------------------------------------*/
    /*---------------------------------------------------Product Adapter------------------------------------------------------*/
    class RecyclerProductAdapter extends RecyclerViewAdapterBase<ProductCell, Product> {
        /**
         * Product rows for the grid, backed by the list that loadItems fills and clears.
         */
        public RecyclerProductAdapter(List<Product> items) {
            super(items);
        }

        @Override
        protected ProductCell onCreateItemView(ViewGroup parent, int viewType) {
            return ProductCell_.build(getActivity());
        }

        @Override
        protected void onBind(ProductCell view, final Product item, int position) {
            boolean animate = false;
            // Example: after a reset, rows 0 to 7 animate as they are first bound. Scrolling back
            // to row 3 after row 7 was bound shows row 3 without animation.
            if(position >= animatedItemIdx) {
                animate = true;
                animatedItemIdx = position; // item이 추가 될 경우 가장 밑에서 부터 animate
            }
            view.setFromSearch(fromSearch);
            view.bind(item, getBaseActivity(), getAPI(), animate);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the product id and mobile link as the label and the price as a long
                    // value, then pushes the product's detail screen by id.
                    GA.event(fromSearch ? GAEventCategory.SearchResult : GAEventCategory.ProductListView, GAEventAction.ProductView, item.getId() + "^" + item.getProductDetailLinkMobile(), Long.valueOf(item.getProductPrice().longValue()));
                    ProductDetailFragment fragment = ProductDetailFragment_.builder().productId(item.getId()).build();
                    fragment.setScreenName(ProductDetailFragment.ScreenName.ProductDetail);
                    getBaseActivity().push(fragment);
                }
            });
        }
    }
    /*---------------------------------------------------Product Adapter------------------------------------------------------*/

    AnimatorSet animatorSet;

    // 스크롤 중 로딩 조건이 되면 true로 두었다가, 스크롤 상태가 바뀔 때 로딩
    boolean loadReady = false;
}
