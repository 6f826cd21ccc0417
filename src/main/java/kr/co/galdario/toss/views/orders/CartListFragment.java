/*
 * Shows the shopping cart as two tabbed lists: products from malls where getTossPayMall is true,
 * and products from all other malls. Loading is a chain of callbacks. loadItems fetches the cart's
 * products sorted by mall name, mallInfoLoads fetches the malls those products belong to,
 * cartItemLoad fetches the saved cart rows, and itemMapping groups everything per mall into both
 * adapters and builds totalCartContainer. Later option and check changes from cells go through
 * updateProduct or the check callback, which refresh the per-mall and total sums and the bottom
 * summary. A draggable bottom panel shows those totals, and the order button opens the payment
 * screen.
 */
package kr.co.galdario.toss.views.orders;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.timroes.android.listview.EnhancedListView;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.CurrentStatus;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.CartGetResponse;
import kr.co.galdario.toss.api.response.MallsResponse;
import kr.co.galdario.toss.api.response.ProductsResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.models.cart.CartNormalTop;
import kr.co.galdario.toss.models.cart.CartTop;
import kr.co.galdario.toss.models.cart.MallCartContainer;
import kr.co.galdario.toss.models.cart.RawCartItems;
import kr.co.galdario.toss.models.cart.TotalCartContainer;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.PaymentInfoInputActivity_;
import kr.co.galdario.toss.views.cells.cartlist.CartCell;
import kr.co.galdario.toss.views.cells.cartlist.CartCell_;
import kr.co.galdario.toss.views.cells.cartlist.CartHeaderCell;
import kr.co.galdario.toss.views.cells.cartlist.CartHeaderCell_;
import kr.co.galdario.toss.views.cells.cartlist.CartMallTotalCell;
import kr.co.galdario.toss.views.cells.cartlist.CartMallTotalCell_;
import kr.co.galdario.toss.views.cells.cartlist.CartNormalTopCell;
import kr.co.galdario.toss.views.cells.cartlist.CartNormalTopCell_;
import kr.co.galdario.toss.views.cells.cartlist.CartTabCell;
import kr.co.galdario.toss.views.cells.cartlist.CartTopCell;
import kr.co.galdario.toss.views.cells.cartlist.CartTopCell_;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductDetailFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_cart_list)
public class CartListFragment extends TossNavigationFragment<MainActivity> {
    @Override
    public String screenName() {
        return "CartList";
    }

    /**
     * Static, so it is shared by every instance and can be set without a fragment reference; the
     * next onResume of a shown fragment clears it and reloads.
     */
    static boolean forceReload = false;

    public static void setForceReload() {
        forceReload = true;
    }

    @ViewById(R.id.normalPayContainer)
    LinearLayout normalPayContainer;

    @ViewById(R.id.tossPayContainer)
    LinearLayout tossPayContainer;

    @ViewById(R.id.tabContainer)
    LinearLayout tabContainer;

    @ViewById(R.id.tossPayTabBtn)
    CartTabCell tossPayTabBtn;

    @ViewById(R.id.normalPayTabBtn)
    CartTabCell normalPayTabBtn;

    @ViewById(R.id.normalPaylistView)
    EnhancedListView normalPayListView;

    @ViewById(R.id.listView)
    EnhancedListView listView;

    @ViewById(R.id.bottomHandler)
    ImageView bottomHandler;

    @ViewById(R.id.bottomContainer)
    LinearLayout bottomContainer;

    @ViewById(R.id.bottomStickyContainer)
    LinearLayout bottomStickyContainer;

    @ViewById(R.id.cartTotalMallCount)
    TextView cartTotalMallCount;

    @ViewById(R.id.cartTotalProductPrice)
    TextView cartTotalProductPrice;

    @ViewById(R.id.cartTotalDeliveryPrice)
    TextView cartTotalDeliveryPrice;

    @ViewById(R.id.cartTotalPrice)
    TextView cartTotalPrice;

    @ViewById(R.id.cartSavePoint)
    TextView cartSavePoint;

    /**
     * Built by itemMapping from the pay-ready malls only. It stays null until the first full load,
     * which the order button and updateProduct rely on.
     */
    TotalCartContainer totalCartContainer;

    /**
     * Drag state of the bottom panel, flipped only when an expand or collapse animation ends. The
     * starting values allow only a collapse gesture first.
     */
    boolean canExpand = false;
    boolean canCollapse = true;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        // Tabs, listeners and adapters are wired before the first request, so the results land in
        // lists that are already attached.
        init();
        getHeader().setTitle(getString(R.string.goCartList));
        loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when setForceReload was called since the last reload. Resuming normally
        // keeps the current lists.
        if (forceReload) {
            forceReload = false;
            loadItems();
        }
    }

    /**
     * Configures the two tabs, both lists, their click and swipe handling, and the bottom panel's
     * drag gesture. It is called once from onAfterViews.
     */
    public void init() {
        tossPayTabBtn.bind("간편결제");
        tossPayTabBtn.tabIsSelected();

        // Each tab button marks itself selected, unmarks the other and swaps which container is
        // visible. Exactly one list is shown at a time.
        tossPayTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tossPayTabBtn.tabIsSelected();
                normalPayTabBtn.tabIsNotSelected();
                tossPayContainer.setVisibility(View.VISIBLE);
                normalPayContainer.setVisibility(View.GONE);
            }
        });

        normalPayTabBtn.bind("일반결제");
        normalPayTabBtn.tabIsNotSelected();
        normalPayTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalPayTabBtn.tabIsSelected();
                tossPayTabBtn.tabIsNotSelected();
                normalPayContainer.setVisibility(View.VISIBLE);
                tossPayContainer.setVisibility(View.GONE);
            }
        });

        tossPayContainer.setVisibility(View.VISIBLE);
        normalPayContainer.setVisibility(View.GONE);

        listView.setAdapter(adapter);
        normalPayListView.setAdapter(normalPayAdapter);

        // pauseOnScroll is false and pauseOnFling is true, so image loading pauses only while the
        // list is flinging.
        PauseOnScrollListener onScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        listView.setOnScrollListener(onScrollListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only product rows (types 1 and 2) open a detail screen. Header, total and top
                // rows ignore taps.
                int type = adapter.getItemViewType(position);
                if (type == 1 || type == 2) {
                    Product item = (Product) adapter.getItem(position);
                    GA.event(GAEventCategory.CartList, GAEventAction.ProductView, "" + item.getId() + "^" + item.getProductDetailLinkMobile(), item.getProductPrice().longValue());
                    ProductDetailFragment fragment = ProductDetailFragment_.builder().productId(item.getId()).build();
                    fragment.setScreenName(ProductDetailFragment.ScreenName.ProductDetail);
                    getBaseActivity().push(fragment);
                }
            }
        });

        normalPayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = normalPayAdapter.getItemViewType(position);
                if (type == 1 || type == 2) {
                    Product item = (Product) normalPayAdapter.getItem(position);
                    GA.event(GAEventCategory.CartList, GAEventAction.ProductView, "" + item.getId() + "^" + item.getProductDetailLinkMobile(), item.getProductPrice().longValue());
                    ProductDetailFragment fragment = ProductDetailFragment_.builder().productId(item.getId()).build();
                    fragment.setScreenName(ProductDetailFragment.ScreenName.ProductDetail);
                    getBaseActivity().push(fragment);
                }
            }
        });

        listView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
        listView.setSwipingLayout(R.id.front);

        // On a swipe, the product row is removed from the screen at once, and the server cancel
        // request follows. If that request fails, the row is put back at the same position.
        listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                final Product item = (Product) adapter.getItem(position);
                adapter.removeItem(position);
                adapter.notifyDataSetChanged();
                getAPI().tossCancel("" + item.getId(), new ApiResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        item.updateTime();
                        GA.event(GAEventCategory.CartList, GAEventAction.ProductDelete, "" + item.getId() + "^" + item.getProductDetailLinkMobile());
                        TossApp.dbHelper.get(item);
                        ((MainActivity) getActivity()).updateTossCount(false);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Restores the row at its old index, so the list looks as it did before
                        // the swipe.
                        adapter.addItem(position, item);
                        adapter.notifyDataSetChanged();
                        getAPI().baseErrorHandle(error, getActivity());
                    }
                });
                // Returning null offers no undo for the dismissal.
                return null;
            }
        });

        // Limits swiping to product rows, matching the types the item click handler accepts.
        listView.setShouldSwipeCallback(new EnhancedListView.OnShouldSwipeCallback() {
            @Override
            public boolean onShouldSwipe(EnhancedListView enhancedListView, int i) {
                int type = adapter.getItemViewType(i);
                if (type == 1 || type == 2) {
                    return true;
                }
                return false;
            }
        });

        listView.setDivider(null);
        // Swipe-to-dismiss stays off here. The dismiss and should-swipe callbacks above run only
        // once it is enabled.
        listView.disableSwipeToDismiss();

        // setOnClickListener makes the panel clickable even with a null listener, so taps on it
        // are consumed instead of reaching the list below.
        bottomContainer.setOnClickListener(null);
        // The drag state lives in this anonymous listener. lastY is where the finger went down; dX
        // and dY are the offsets between the panel's position and that touch point.
        bottomHandler.setOnTouchListener(new View.OnTouchListener() {
            float lastX;
            float lastY;
            float dX;
            float dY;
            boolean expanding = false,collapsing = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        // Keeping the offset lets the panel follow the finger without jumping its
                        // top edge to the touch point.
                        dX = bottomContainer.getX() - event.getRawX();
                        dY = bottomContainer.getY() - event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The panel moves between two stops. Expanded is container height minus
                        // sticky height minus panel height; collapsed is container height minus
                        // sticky height minus handler height. For example, with heights 1000, 100,
                        // 300 and 40, the stops are 600 and 860. Moves past either stop snap back
                        // to it over 100 ms.
                        if (bottomContainer.getY() < tossPayContainer.getHeight() - bottomStickyContainer.getHeight() - bottomContainer.getHeight()) {
                            bottomContainer.animate()
                                    .y(tossPayContainer.getHeight() - bottomStickyContainer.getHeight() - bottomContainer.getHeight())
                                    .setDuration(100).start();
                        } else if (bottomContainer.getY() > tossPayContainer.getHeight() - bottomStickyContainer.getHeight() - bottomHandler.getHeight()) {
                            bottomContainer.animate()
                                    .y(tossPayContainer.getHeight() - bottomStickyContainer.getHeight() - bottomHandler.getHeight())
                                    .setDuration(100).start();
                        } else if (canExpand && lastY - event.getRawY() > 100) {
                            if (!expanding && !collapsing) {
                                bottomContainer.animate()
                                        .y(tossPayContainer.getHeight() - bottomStickyContainer.getHeight() - bottomContainer.getHeight())
                                        .setDuration(500)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                expanding = true;
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                bottomHandler.setBackgroundResource(R.drawable.btn_cart_bottom_expanded);
                                                canExpand = false;
                                                canCollapse = true;
                                                expanding = false;
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        })
                                        .start();
                            }
                        } else if (canCollapse && event.getRawY() - lastY > 100) {
                            if (!collapsing && !expanding) {
                                bottomContainer.animate()
                                        .y(tossPayContainer.getHeight() - bottomStickyContainer.getHeight()-bottomHandler.getHeight())
                                        .setDuration(500)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                collapsing = true;
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                bottomHandler.setBackgroundResource(R.drawable.btn_cart_bottom_collapsed);
                                                canCollapse = false;
                                                canExpand = true;
                                                collapsing = false;
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        })
                                        .start();
                            }
                        } else {
                            // Otherwise the panel tracks the finger directly. Its y is the raw
                            // touch y plus the offset taken at ACTION_DOWN.
                            bottomContainer.animate()
                                    .y(event.getRawY() + dY)
                                    .setDuration(0)
                                    .start();
                        }
                        break;
                    // Only down and move events are handled. Returning true for ACTION_DOWN is
                    // what keeps the move events coming.
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * adapter backs the pay-ready tab and normalPayAdapter backs the other tab; both are filled by
     * itemMapping.
     */
    CartListAdapter adapter = new CartListAdapter();
    CartListAdapter normalPayAdapter = new CartListAdapter();

    /**
     * loadingLock guards loadItems against overlapping requests; isEnd and downloadedItemsCount
     * record how much of the product list arrived.
     */
    CurrentStatus status = new CurrentStatus();

    List<Product> products = new ArrayList<Product>();
    List<Mall> malls = new ArrayList<Mall>();

    /**
     * Starts the load chain, or returns at once if a load is already in flight. The lock is set
     * before the request and cleared on either outcome.
     */
    public synchronized void loadItems() {
        if (status.loadingLock.get()) {
            return;
        }
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setPagination(10000, 1);
        queryBuilder.addSort("mall_name", "asc");
        status.loadingLock.set(true);
        status.isEnd.set(false);
        log.info(queryBuilder.queryString());
        startProgress();
        getAPI().getToss(queryBuilder, new ApiResponse<ProductsResponse>() {
            @Override
            public void onSuccess(ProductsResponse result) {
                stopProgress();
                status.downloadedItemsCount = 0;
                // The count is reset first, so each load reflects only this response, not a
                // running total.
                status.downloadedItemsCount += result.getProducts().size();

                // For example, a total of 12 with 12 products received marks the end; a total of
                // 13 would leave isEnd false.
                if (result.getTotal().intValue() <= status.downloadedItemsCount) {
                    status.isEnd.set(true);
                }

                // The lock is released before the mall and cart requests run.
                status.loadingLock.set(false);
                products = result.getProducts();
                // Products are stored first because itemMapping reads this field after the later
                // requests finish.
                mallInfoLoads(result.getProducts());
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();
                status.loadingLock.set(false);
                getAPI().baseErrorHandle(error, getActivity());
            }
        });
    }

    /**
     * Requests mall details for every mall that has a product in the cart, then continues to the
     * cart rows. On error the chain stops and the previous malls are kept.
     */
    void mallInfoLoads(List<Product> products) {
        final FilterParams params = new FilterParams();
        for (Product product : products) {
            // Builds a distinct list of mall names. Products from malls A, A and B yield the
            // filter list A, B.
            if (!params.getBaseMalls().contains(product.getMallName())) {
                params.getBaseMalls().add(product.getMallName());
            }
        }

        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setPagination(1000, 1);
        queryBuilder.setFilters(params);
        startProgress();
        log.info(queryBuilder.queryString());
        getAPI().getMalls(queryBuilder, new ApiResponse<MallsResponse>() {
            @Override
            public void onSuccess(MallsResponse result) {
                stopProgress();
                malls = result.getMalls();
                cartItemLoad();
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();
                getAPI().baseErrorHandle(error, getActivity());
            }
        });
    }

    /**
     * Fetches the saved cart rows and indexes them by product id for itemMapping.
     */
    void cartItemLoad() {
        startProgress();
        getAPI().getCartList(new ApiResponse<CartGetResponse>() {
            @Override
            public void onSuccess(CartGetResponse result) {
                stopProgress();
                // A cart left before this answer has no screen to fill.
                if (getBaseActivity() == null) {
                    return;
                }
                Map<Integer, RawCartItems> rawCartItemsMappedByProductId = new HashMap<>();
                for (RawCartItems cartSet : result.getContents()) {
                    int productId = cartSet.getProductId();
                    // If two rows share a product id, the later one replaces the earlier in the
                    // map.
                    rawCartItemsMappedByProductId.put(productId, cartSet);
                }
                itemMapping(rawCartItemsMappedByProductId);
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();
                getAPI().baseErrorHandle(error, getActivity());
            }
        });
    }

    /**
     * These three maps are rebuilt together by itemMapping and read by getView, getItemViewType
     * and updateProduct. Each mall in them comes from the same malls list.
     */
    Map<Integer, Mall> mappedMalls = new HashMap<>();
    Map<Integer, List<CartItem>> cartItemsMappedByProductId = new HashMap<>();
    Map<Integer, MallCartContainer> sumOfOrderByMallMap = new HashMap<>();


    /**
     * Rebuilds both adapters from scratch. Each mall contributes a header (Mall), its products,
     * then its totals row (MallCartContainer). A top row is inserted at index 0 afterwards.
     */
    void itemMapping(Map<Integer, RawCartItems> rawCartItemsMappedByProductId) {
        // Everything is rebuilt from scratch, so repeated loads never duplicate rows.
        mappedMalls.clear();
        sumOfOrderByMallMap.clear();
        cartItemsMappedByProductId.clear();
        adapter.clear();
        normalPayAdapter.clear();

        List<Mall> tossPayReadyMallList = new ArrayList<>();
        List<Mall> nonTossPayReadyMallList = new ArrayList<>();

        // Every fetched mall gets an empty MallCartContainer and goes to exactly one of the two
        // lists, by its pay-ready flag.
        for (Mall mall : malls) {
            mappedMalls.put(mall.getId(), mall);
            MallCartContainer sum = new MallCartContainer();
            sumOfOrderByMallMap.put(mall.getId(), sum);
            sum.setMall(mall);
            if (mall.getTossPayMall()) {
                tossPayReadyMallList.add(mall);
            } else {
                nonTossPayReadyMallList.add(mall);
            }
        }

        boolean thereIsOldItems = false;

        // Each product's cart items are reset before regrouping, so items from an earlier load do
        // not linger.
        for (Product product : products) {
            product.setCartItems(new ArrayList<CartItem>());
            int mallId = product.getMallListId();
            MallCartContainer sum = sumOfOrderByMallMap.get(mallId);
            // Products whose mall was not returned are skipped. This is why getView can look up
            // every listed product's mall in mappedMalls.
            if (sum == null) {
                log.warn("Hidden or deleted mall");
                continue;
            }

            // Unavailable products are left out of both lists, and a single toast reports them
            // after the loop.
            if (!product.isAvailable()) {
                thereIsOldItems = true;
                continue;
            }

            sum.getProducts().add(product);

            // Only pay-ready malls get option rows. A product becomes selected when the cart holds
            // a row for it and its price is not zero.
            if (sum.getMall().getTossPayMall()) {
                RawCartItems rawCartItems = rawCartItemsMappedByProductId.get(product.getId());
                if (rawCartItemsMappedByProductId.containsKey(product.getId()) && product.getProductPrice().intValue() != 0) {
                    List<CartItem> cartItems = rawCartItems.fill(product);
                    cartItemsMappedByProductId.put(product.getId(), cartItems);
                    sum.getSelectedProducts().add(product);
                    product.getCartItems().addAll(cartItems);
                }
            }
        }

        if (thereIsOldItems) {
            Toast.makeText(getActivity(), "구매불가능한 상품이 있어 목록에서 제외 되었습니다.", Toast.LENGTH_SHORT).show();
        }

        // A mall with no remaining products gets no header or totals row. For each other mall, the
        // rows are header, products, then its MallCartContainer.
        List<Mall> willBeRemoved = new ArrayList<>();
        for (Mall mall : tossPayReadyMallList) {
            MallCartContainer mallCartContainer = sumOfOrderByMallMap.get(mall.getId());
            if (mallCartContainer == null || mallCartContainer.getProducts().size() == 0) {
                willBeRemoved.add(mall);
                continue;
            }
            adapter.addItem(mall);
            mallCartContainer.refreshInfo();
            for (Product product : mallCartContainer.getProducts()) {
                adapter.addItem(product);
            }
            adapter.addItem(mallCartContainer);
        }
        // Empty malls are pruned before the totals are built, so totalCartContainer covers only
        // malls that appear in the list.
        tossPayReadyMallList.removeAll(willBeRemoved);
        totalCartContainer = new TotalCartContainer(tossPayReadyMallList, sumOfOrderByMallMap);
        totalCartContainer.refreshInfo();
        willBeRemoved.clear();

        for (Mall mall : nonTossPayReadyMallList) {
            MallCartContainer mallCartContainer = sumOfOrderByMallMap.get(mall.getId());
            if (mallCartContainer == null || mallCartContainer.getProducts().size() == 0) {
                willBeRemoved.add(mall);
                continue;
            }
            normalPayAdapter.addItem(mall);
            mallCartContainer.refreshInfo();
            for (Product product : mallCartContainer.getProducts()) {
                normalPayAdapter.addItem(product);
            }
            normalPayAdapter.addItem(mallCartContainer);
        }

        // Counts rows whose class is exactly Product and that report getTossPayProduct. The count
        // happens before the top row is inserted at index 0, so the top row itself is not counted.
        int productCount = 0;
        for(Object obj : adapter.items) {
            if (obj.getClass() == Product.class && ((Product) obj).getTossPayProduct())
                productCount++;
        }
        CartTop cartTop = new CartTop();
        cartTop.setTotal(productCount);
        cartTop.setChecked(true);
        // With two malls, the pay-ready list ends up as: top, mall A, its products, A's totals,
        // mall B, its products, B's totals.
        adapter.addItem(0, cartTop);

        CartNormalTop cartNormalTop = new CartNormalTop();
        cartNormalTop.setText("하단의 상품은 간편결제 기능에 해당되지 않는 상품입니다.");
        normalPayAdapter.addItem(0, cartNormalTop);

        nonTossPayReadyMallList.removeAll(willBeRemoved);
        adapter.notifyDataSetChanged();
        normalPayAdapter.notifyDataSetChanged();
        // The bottom summary is rebound once both adapters hold their new rows.
        bindTotalCart(totalCartContainer);
    }

    /**
     * Applies a cell's new option list to a product. An empty list removes the product from its
     * mall's selected set; a non-empty list adds it once. The mall sum and the grand total are
     * then recomputed. It expects the product's mall to be in sumOfOrderByMallMap, as itemMapping
     * ensures.
     */
    void updateProduct(Product product, List<CartItem> cartItems) {
        int mallId = product.getMallListId();
        cartItemsMappedByProductId.put(product.getId(), cartItems);
        MallCartContainer sum = sumOfOrderByMallMap.get(mallId);
        product.getCartItems().clear();
        product.getCartItems().addAll(cartItems);

        if (cartItems.size() == 0) {
            sum.getSelectedProducts().remove(product);
        } else if(!sum.getSelectedProducts().contains(product)) {
            sum.getSelectedProducts().add(product);
        }
        sum.refreshInfo();
        totalCartContainer.refreshInfo();
        adapter.notifyDataSetChanged();
        bindTotalCart(totalCartContainer);
    }

    /**
     * Any request code returning RESULT_OK is treated as a finished payment. The navigation resets
     * to the root, switches to tab 3 and opens the order list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            getBaseActivity().popToRoot();
            getBaseActivity().setTab(3, true);
            getBaseActivity().push(OrderListFragment_.builder().build());
        }
    }

    /**
     * Writes the mall count and the product, delivery and grand totals into the bottom panel, each
     * followed by its unit string.
     */
    private void bindTotalCart(TotalCartContainer totalCartContainer) {
        cartTotalMallCount.setText(totalCartContainer.getMallCount()+" "+getString(R.string.itemCount));
        cartTotalProductPrice.setText(setDecimalValue(totalCartContainer.getTotalProductPrice())+" "+getString(R.string.won));
        cartTotalDeliveryPrice.setText("+ "+setDecimalValue(totalCartContainer.getTotalDeliveryFee())+" "+getString(R.string.won));
        cartTotalPrice.setText(setDecimalValue(totalCartContainer.getTotalPrice())+" "+getString(R.string.won));
    }

    /**
     * Formats with thousands grouping in the default locale, so 1234567 becomes "1,234,567" with
     * an English locale. A null value becomes an empty string rather than "0".
     */
    private String setDecimalValue(Integer value) {
        String string;
        if (value == null) {
            string = "";
        } else {
            DecimalFormat formatter = new DecimalFormat("###,###");
            string = formatter.format(value);
        }
        return string;
    }

    /**
     * Looks up the platform's status bar dimension by name. It returns 0 when the identifier is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Requires a non-zero total. Otherwise a toast asks the user to choose options or quantities.
     */
    @Click(R.id.cartOrderBtn)
    public void onCartOrderBtnClick() {
        // Nothing to order until the cart has loaded.
        if (totalCartContainer == null) {
            return;
        }
        if (totalCartContainer.getTotalPrice() == 0) {
            Toast.makeText(getActivity(), "상품의 옵션 또는 수량을 선택해주세요", Toast.LENGTH_SHORT).show();
        } else {
            // Builds one analytics string with one id^link^cart-text entry per cart item, joined
            // by commas, for example "12^link^text,15^link^text".
            StringBuilder sb = new StringBuilder();
            for(CartItem cartItem : totalCartContainer.buildList()){
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(cartItem.getProduct().getId());
                sb.append("^");
                sb.append(cartItem.getProduct().getProductDetailLink());
                sb.append("^");
                sb.append(cartItem.toGACartText());
            }
            GA.event(GAEventCategory.CartList, GAEventAction.TOSSPay, sb.toString());
            // Request code 100 starts the payment screen; its result returns through
            // onActivityResult.
            PaymentInfoInputActivity_.intent(CartListFragment.this).totalCartContainer(totalCartContainer).startForResult(100);
        }
    }

    /**
     * Holds a mixed list of Mall, Product, MallCartContainer, CartTop and CartNormalTop rows.
     * getView picks a cell type from each row's runtime class. Callers must call
     * notifyDataSetChanged after the add and remove methods.
     */
    public class CartListAdapter extends BaseAdapter {

        List<Object> items = new ArrayList<>();

        public CartListAdapter() {
            super();
        }

        public void addItem(Object item) {
            items.add(item);
        }

        public void addItem(int idx, Object item) {
            items.add(idx, item);
        }

        public void removeItem(int idx) {
            items.remove(idx);
        }

        public void clear() {
            items.clear();
        }

        public void bindTotal() {
            bindTotalCart(totalCartContainer);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int idx) {
            return items.get(idx);
        }

        @Override
        public long getItemId(int idx) {
            // Row ids come from each object's hashCode, so they follow that object's equals and
            // hashCode.
            return items.get(idx).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch reuses convertView as the cell type for that row, or builds a new cell.
            // A row of any other class yields null.
            Object oItem = items.get(position);
            View view = null;
            if (oItem instanceof Mall) {
                final Mall item = (Mall) oItem;
                CartHeaderCell cell;
                if (convertView != null) {
                    cell = (CartHeaderCell) convertView;
                } else {
                    cell = CartHeaderCell_.build(getActivity());
                }
                cell.bind(item);
                view = cell;
            } else if (oItem instanceof Product) {
                final Product item = (Product) oItem;
                // A product's mall decides which binding it gets. Pay-ready malls get the full
                // cell with option and check callbacks; other malls get bindNormal only.
                final Mall mall = mappedMalls.get(item.getMallListId());
                if (mall.getTossPayMall()) {
                    CartCell cell;
                    if (convertView != null) {
                        cell = (CartCell) convertView;
                    } else {
                        cell = CartCell_.build(getActivity());
                    }
                    List<CartItem> cartItems = cartItemsMappedByProductId.get(item.getId());

                    // Option changes from the cell flow into updateProduct, which keeps the
                    // per-mall and total sums in step with the cell.
                    cell.bind(item, cartItems, totalCartContainer, getBaseActivity(), new CartCell.OrderCellCallback() {
                        @Override
                        public void optionChanged(List<CartItem> cartItems) {
                            updateProduct(item, cartItems);
                        }
                    }, new CartCell.ProductCheckCallback() {
                        // The check flag is set both on this product and on the matching product
                        // inside the total container's mall map, and then the totals are
                        // recomputed.
                        @Override
                        public void checkChanged(boolean productChecked) {
                            item.setCartChecked(productChecked);
                            totalCartContainer.getSumMap().get(mall.getId()).getProduct(item.getId()).setCartChecked(productChecked);
                            totalCartContainer.refreshInfo();
                            notifyDataSetChanged();
                            bindTotalCart(totalCartContainer);
                        }
                    });
                    view = cell;
                } else {
                    CartCell cell;
                    if (convertView != null) {
                        cell = (CartCell) convertView;
                    } else {
                        cell = CartCell_.build(getActivity());
                    }
                    cell.bindNormal(item);
                    view = cell;
                }
            } else if (oItem instanceof MallCartContainer) {
                final MallCartContainer item = (MallCartContainer) oItem;
                Mall mall = item.getMall();
                CartMallTotalCell cell;
                if (convertView != null) {
                    cell = (CartMallTotalCell) convertView;
                } else {
                    cell = CartMallTotalCell_.build(getActivity());
                }
                cell.bind(item, mall.getTossPayMall(), getBaseActivity());
                view = cell;
            } else if (oItem instanceof CartTop) {
                CartTop cartTop = (CartTop) oItem;
                CartTopCell cell;
                if (convertView != null) {
                    cell = (CartTopCell) convertView;
                } else {
                    cell = CartTopCell_.build(getActivity());
                }
                cell.bind(cartTop, totalCartContainer, adapter);
                view = cell;
            } else if (oItem instanceof CartNormalTop) {
                CartNormalTop cartNormalTop = (CartNormalTop) oItem;
                CartNormalTopCell cell;
                if (convertView != null) {
                    cell = (CartNormalTopCell) convertView;
                } else {
                    cell = CartNormalTopCell_.build(getActivity());
                }
                cell.bind(cartNormalTop);
                view = cell;
            }
            return view;
        }

        /**
         * Type 0 is a mall header, 1 a pay-ready product, 2 another product, 3 a mall totals row
         * and 4 a TotalCartContainer. Any other class returns -1. The click and swipe handlers
         * test these numbers.
         */
        @Override
        public int getItemViewType(int position) {
            Object oItem = items.get(position);

            if (oItem instanceof Mall) {
                return 0;
            } else if (oItem instanceof Product) {
                final Product item = (Product) oItem;
                final Mall mall = mappedMalls.get(item.getMallListId());
                return mall.getTossPayMall() ? 1 : 2;
            } else if (oItem instanceof MallCartContainer) {
                return 3;
            } else if (oItem instanceof TotalCartContainer) {
                return 4;
            }

            return -1;
        }

        /**
         * Five view types, matching the values 0 through 4 above.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }
    }
}
