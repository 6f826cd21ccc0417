/*
 * Shows the user's orders as one scrolling list that loads more pages on demand and lets the user
 * call a mall or open a product. onAfterViews wires the list through init and then calls
 * loadItems(true) for page 1. Scrolling near the end calls loadItems(false) for the next page.
 * Each response goes to OrderListAdapter.addOrders, which flattens every order into header, mall,
 * item, option, mall-total and footer rows that getView draws with a matching cell. The scroll
 * listener and the API callbacks share the status object, and itemMap links each option row back
 * to its parent item.
 */
package kr.co.galdario.toss.views.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.timroes.android.listview.EnhancedListView;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.CurrentStatus;
import kr.co.galdario.toss.api.response.OrdersResponse;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.orders.Order;
import kr.co.galdario.toss.models.orders.OrderCartItem;
import kr.co.galdario.toss.models.orders.OrderFooterInfoContainer;
import kr.co.galdario.toss.models.orders.OrderItem;
import kr.co.galdario.toss.models.orders.OrderMall;
import kr.co.galdario.toss.models.orders.OrderMallTotalInfoContainer;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.cells.orderlist.OrderFooterCell;
import kr.co.galdario.toss.views.cells.orderlist.OrderFooterCell_;
import kr.co.galdario.toss.views.cells.orderlist.OrderHeaderCell;
import kr.co.galdario.toss.views.cells.orderlist.OrderHeaderCell_;
import kr.co.galdario.toss.views.cells.orderlist.OrderItemCell;
import kr.co.galdario.toss.views.cells.orderlist.OrderItemCell_;
import kr.co.galdario.toss.views.cells.orderlist.OrderMallCell;
import kr.co.galdario.toss.views.cells.orderlist.OrderMallCell_;
import kr.co.galdario.toss.views.cells.orderlist.OrderMallTotalCell;
import kr.co.galdario.toss.views.cells.orderlist.OrderMallTotalCell_;
import kr.co.galdario.toss.views.cells.orderlist.OrderOptionCell;
import kr.co.galdario.toss.views.cells.orderlist.OrderOptionCell_;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductDetailFragment_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_order_list)
public class OrderListFragment extends TossNavigationFragment {

    @ViewById(R.id.topInfoTextView)
    TextView topInfoTextView;

    @ViewById(R.id.listView)
    EnhancedListView listView;

    @ViewById(R.id.noItemMsgContainer)
    TextView noItemMsgContainer;

    @Override
    public String screenName() {
        return "OrderList";
    }

    /**
     * Paging state read by the scroll listener and written by loadItems: loadingLock stops
     * overlapping requests, isEnd stops further paging, and currentPage and downloadedItemsCount
     * track progress.
     */
    CurrentStatus status = new CurrentStatus();

    /**
     * Filled by addOrders and read by getView so that an option row can reach its parent
     * OrderItem; lookups depend on OrderCartItem's equals and hashCode.
     */
    Map<OrderCartItem, OrderItem> itemMap = new HashMap<>();
    OrderListAdapter adapter = new OrderListAdapter();

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        init();
        getHeader().setTitle(getBaseActivity().getString(R.string.order_and_delivery_info));
        // Passing true restarts paging at page 1 with a zero download count.
        loadItems(true);
    }

    public void init() {

        listView.setAdapter(adapter);

        PauseOnScrollListener onScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Load the next page when the end of the list (or 5 rows before it) comes into view
                int lastInScreen = (firstVisibleItem + visibleItemCount);
                // Uses exact equality, so only two scroll positions trigger a load: with
                // firstVisibleItem 20 and visibleItemCount 10, lastInScreen is 30, which fires
                // when totalItemCount is 30 or 35. The lock and end checks keep repeated scroll
                // callbacks from starting duplicate requests.
                if ((lastInScreen == totalItemCount || lastInScreen == totalItemCount - 5) && !status.loadingLock.get() && !status.isEnd.get()) {
                    loadItems(false);
                }
            }
        };

        listView.setOnScrollListener(onScrollListener);
        listView.disableSwipeToDismiss();
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The codes come from getItemViewType: 1 is a mall row and 2 is a product item
                // row. Rows of any other type ignore clicks.
                int type = adapter.getItemViewType(position);

                if (type == 1) {
                    final OrderMall item = (OrderMall) adapter.getItem(position);
                    // Asks for confirmation first. Yes opens the dialer with the mall's number
                    // filled in through a tel: URI, and ACTION_DIAL lets the user place the call.
                    // No has a null listener, so it only dismisses the dialog.
                    new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                            .setTitle(item.getMallName())
                            .setMessage(R.string.call_dialog_msg)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GA.event(GAEventCategory.Order, GAEventAction.Call, item.getMallName());
                                    String uri = "tel:" + item.getMallPhone();
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse(uri));
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                } else if (type == 2) {
                    OrderItem item = (OrderItem) adapter.getItem(position);
                    // The analytics label joins the product id and link with "^", and the price is
                    // sent as the event value.
                    GA.event(GAEventCategory.Order, GAEventAction.ProductView, item.getProductId()+"^"+item.getProductLink(), Long.valueOf(item.getProductPrice()));
                    // Opens the product detail by id on this activity's navigation stack, tagged
                    // with the ProductDetail screen name.
                    ProductDetailFragment fragment = ProductDetailFragment_.builder().productId(item.getProductId()).build();
                    fragment.setScreenName(ProductDetailFragment.ScreenName.ProductDetail);
                    getBaseActivity().push(fragment);
                }
            }
        });
    }

    /**
     * Does nothing while a load is in flight, so a call made during a load, even a reset, is
     * dropped rather than queued. A reset sets the page to 1 and the count to 0, and any other
     * call moves to the next page. isEnd is cleared before each request and set again by the
     * response.
     */
    public synchronized void loadItems(boolean reset) {
        if (!status.loadingLock.get()) {
            if (reset) {
                status.currentPage = 1;
                status.downloadedItemsCount = 0;
            } else {
                status.currentPage++;
            }
            status.loadingLock.set(true);
            status.isEnd.set(false);

            startProgress();
            getAPI().orderList(10, status.currentPage, new ApiResponse<OrdersResponse>() {
                @Override
                public void onSuccess(OrdersResponse result) {
                    stopProgress();

                    // Example: if total is 25 and pages return 10, 10 and 5 orders, the count
                    // reaches 25 on the third page and paging ends. An empty page also ends
                    // paging, even if total was never reached.
                    status.downloadedItemsCount += result.getOrders().size();

                    if (result.getTotal() <= status.downloadedItemsCount || result.getOrders().size() == 0) {
                        status.isEnd.set(true);
                    }

                    // The lock is released before rows are added, so scroll callbacks fired by the
                    // data change can already ask for the next page.
                    status.loadingLock.set(false);
                    adapter.addOrders(result.getOrders());

                    // getCount counts flattened rows, not orders, but it is zero only when no
                    // order has been added at all.
                    if (adapter.getCount() == 0) {
                        noItemMsgContainer.setVisibility(View.VISIBLE);
                    } else {
                        noItemMsgContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    stopProgress();
                    // The failed page is asked for again by the next load.
                    status.currentPage--;
                    status.loadingLock.set(false);
                    // Error reporting to the user is handed to the shared API error handler, with
                    // this fragment's activity.
                    getAPI().baseErrorHandle(error, getActivity());
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result rebuilds the stack: it pops to root, selects tab 3, pops that
        // tab to its root and pushes a fresh OrderListFragment, which loads again from page 1.
        if (resultCode == Activity.RESULT_OK) {
            getBaseActivity().popToRoot();
            getBaseActivity().setTab(3, true);
            getBaseActivity().popToRoot();
            getBaseActivity().push(OrderListFragment_.builder().build());
        }
    }

    /**
     * Holds one flat list of mixed row objects in display order. Each row's class decides both its
     * view type and the cell that draws it.
     */
    class OrderListAdapter extends BaseAdapter {

        List<Object> items = new ArrayList<>();

        /**
         * Example: one order with one mall holding two items, each with one option totalling 3000
         * and 2000, gives eight rows in this order: Order, OrderMall, OrderItem, OrderCartItem,
         * OrderItem, OrderCartItem, a mall total of 5000, then the footer. The mall total sums the
         * int values of every option in that mall.
         */
        public void addOrders(List<Order> orders) {
            for (Order order : orders) {
                addItem(order);
                for (OrderMall orderMall : order.getOrderMalls()) {
                    addItem(orderMall);
                    int totalPrice = 0;
                    for (OrderItem orderItem : orderMall.getOrderItems()) {
                        addItem(orderItem);
                        for(OrderCartItem orderCartItem : orderItem.getItems()) {
                            addItem(orderCartItem);
                            // Option rows look up their parent item here.
                            itemMap.put(orderCartItem, orderItem);
                            totalPrice += orderCartItem.getTotalPrice().intValue();
                        }
                    }
                    addItem(new OrderMallTotalInfoContainer(orderMall, totalPrice));
                }
                addItem(new OrderFooterInfoContainer(order));
            }
            // Notifies once, after the whole batch has been added, so the list refreshes a single
            // time per page.
            notifyDataSetChanged();
        }

        public void addItem(Object item) {
            items.add(item);
        }

        /**
         * Unlike addOrders, this and removeItem do not call notifyDataSetChanged, so a caller must
         * do that afterwards.
         */
        public void addItem(int idx, Object item) {
            items.add(idx, item);
        }

        public void removeItem(int idx) {
            items.remove(idx);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the row object's hashCode, not from its position.
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch reuses convertView by casting it to that branch's cell class. This works
            // because ListView only recycles views of the same view type, and getItemViewType maps
            // each type to one row class. A row of any other class returns null.
            Object oItem = items.get(position);
            View view = null;

            if (oItem instanceof Order) {
                final Order item = (Order) oItem;
                OrderHeaderCell cell;

                if (convertView != null) {
                    cell = (OrderHeaderCell) convertView;
                } else {
                    cell = OrderHeaderCell_.build(getActivity());
                }
                view = cell;
                cell.bind(item);
            } else if (oItem instanceof OrderMall) {
                final OrderMall item = (OrderMall) oItem;
                OrderMallCell cell;

                if (convertView != null) {
                    cell = (OrderMallCell) convertView;
                } else {
                    cell = OrderMallCell_.build(getActivity());
                }
                view = cell;
                cell.bind(item);
            } else if (oItem instanceof OrderItem) {
                final OrderItem item = (OrderItem) oItem;
                OrderItemCell cell;

                if (convertView != null) {
                    cell = (OrderItemCell) convertView;
                } else {
                    cell = OrderItemCell_.build(getActivity());
                }
                view = cell;
                cell.bind(item, getBaseActivity());
            } else if (oItem instanceof OrderCartItem) {
                final OrderCartItem item = (OrderCartItem) oItem;
                OrderOptionCell cell;

                if (convertView != null) {
                    cell = (OrderOptionCell) convertView;
                } else {
                    cell = OrderOptionCell_.build(getActivity());
                }
                view = cell;
                // The option cell gets its parent item from itemMap as well as its own data.
                cell.bind(itemMap.get(item), item, getBaseActivity());
            } else if (oItem instanceof OrderMallTotalInfoContainer) {
                final OrderMallTotalInfoContainer item = (OrderMallTotalInfoContainer) oItem;
                OrderMallTotalCell cell;

                if (convertView != null) {
                    cell = (OrderMallTotalCell) convertView;
                } else {
                    cell = OrderMallTotalCell_.build(getActivity());
                }
                view = cell;
                // The mall-total cell receives this fragment as well as its data.
                cell.bind(item, OrderListFragment.this);
            } else if (oItem instanceof OrderFooterInfoContainer) {
                final OrderFooterInfoContainer item = (OrderFooterInfoContainer) oItem;

                OrderFooterCell cell;

                if (convertView != null) {
                    cell = (OrderFooterCell) convertView;
                } else {
                    cell = OrderFooterCell_.build(getActivity());
                }
                view = cell;
                cell.bind(item);
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            Object oItem = items.get(position);
            // Codes 0 to 5 must stay in step with getViewTypeCount and with the click handler,
            // which relies on 1 and 2. -1 marks a row class the adapter does not know.
            return oItem instanceof Order ? 0 :
                    oItem instanceof OrderMall ? 1 :
                            oItem instanceof OrderItem ? 2 :
                                    oItem instanceof OrderCartItem ? 3 :
                                            oItem instanceof OrderMallTotalInfoContainer ? 4 :
                                                    oItem instanceof OrderFooterInfoContainer ? 5 : -1;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of non-negative codes that getItemViewType returns.
            return 6;
        }
    }
}
