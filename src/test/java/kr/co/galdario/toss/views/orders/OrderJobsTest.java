/*
 * Robolectric tests of the order list that is reached from the settings tab, checked against the
 * orders held by the test server through OrderDesk. openOrders builds a new main activity on each
 * call and returns once the list's page load has finished. The tests use the list rows that
 * OrderAppTest's helpers draw from the adapter. They check the order, the bank footer, the empty
 * state, and a page that is asked for again after a network failure. They then confirm and track
 * items, which goes through a confirm dialog, the server's stored status and the delivery tracking
 * page.
 */
package kr.co.galdario.toss.views.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.enums.OrderStatus;
import kr.co.galdario.toss.models.orders.Order;
import kr.co.galdario.toss.models.orders.OrderCartItem;
import kr.co.galdario.toss.models.orders.OrderFooterInfoContainer;
import kr.co.galdario.toss.server.OrderDesk;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.MainActivity_;
import kr.co.galdario.toss.views.etc.WebBrowserActivity_;

public class OrderJobsTest extends OrderAppTest {

    /** Settings tab → "order list": the list once loaded. */
    static ListView openOrders() throws Exception {
        // A fresh activity on each call means the list loads again for whichever account is signed
        // in.
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.setTab(3, false);
        await(() -> top(main) != null && top(main).getView() != null);
        top(main).getView().findViewById(R.id.orderListBtn).performClick();
        // The wait ends only when loadingLock is released, which means the first page has been
        // answered, whether it held orders or not.
        await(() -> top(main) instanceof OrderListFragment && top(main).getView() != null
                && !((OrderListFragment) top(main)).status.loadingLock.get());
        return (ListView) top(main).getView().findViewById(R.id.listView);
    }

    /**
     * Picks the first order item with that status, drawn as a fresh row.
     */
    static View optionRow(ListView list, OrderStatus status) {
        return row(list, o -> o instanceof OrderCartItem && ((OrderCartItem) o).getStatus() == status);
    }

    /** The seeded orders, newest first, the waiting deposit order with its bank account; none for a new account. */
    @Test
    public void ordersShown() throws Exception {
        signIn();
        ListView list = openOrders();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Order items are collected; the item rows and the footer row are skipped.
            if (list.getAdapter().getItem(i) instanceof Order) shown.add(text(list.getAdapter().getView(i, null, list), R.id.orderTextView));
        }
        List<String> held = new ArrayList<>();
        // Adding each id at index 0 reverses the server's order, so held ids 1, 2, 3 become 3, 2,
        // 1, which is the order the list must show.
        for (JsonObject o : OrderDesk.orders(server, EMAIL)) held.add(0, o.get("id").getAsString());
        assertEquals(held, shown);
        View footer = row(list, o -> o instanceof OrderFooterInfoContainer);
        assertEquals("토스은행", text(footer, R.id.bankNameTextView));
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.noItemMsgContainer).getVisibility());

        // A new account with no tossed products has no orders, so the list is empty and the
        // no-item message shows.
        newUser();
        ListView none = openOrders();
        assertEquals(View.VISIBLE, ((View) none.getParent()).findViewById(R.id.noItemMsgContainer).getVisibility());
        assertEquals(0, none.getAdapter().getCount());

        // A page that fails with no network is asked for again when the list next reaches its end.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.setTab(3, false);
        await(() -> top(main) != null && top(main).getView() != null);
        // The network is cut after the settings screen is up but before the tap, so only the order
        // list's first page fails.
        network(false);
        top(main).getView().findViewById(R.id.orderListBtn).performClick();
        await(() -> top(main) instanceof OrderListFragment && top(main).getView() != null);
        ListView failed = (ListView) top(main).getView().findViewById(R.id.listView);
        assertEquals(0, failed.getAdapter().getCount());
        network(true);
        // Calling onScroll with zero visible and zero total rows counts as reaching the list's
        // end, which must ask for the failed page again.
        shadowOf(failed).getOnScrollListener().onScroll(failed, 0, 0, 0);
        await(() -> failed.getAdapter().getCount() > 0);
        // The retried list ends up with as many rows as the one that loaded normally.
        assertEquals(list.getAdapter().getCount(), failed.getAdapter().getCount());
    }

    /** Confirm an item in delivery or delivered and track it; an item still waiting can do neither. */
    @Test
    public void confirmAndTrackItems() throws Exception {
        signIn();
        ListView list = openOrders();
        View shipping = optionRow(list, OrderStatus.delivery_in_progress);
        // The item that is in delivery is confirmed through the dialog's positive button.
        shipping.findViewById(R.id.orderConfirmBtn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.order_confirm_dialog_msg), text(ask.getWindow().getDecorView(), android.R.id.message));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String confirmed = string(R.string.order_status_confirm);
        // The status text changes on the same row view that was drawn before the click.
        await(() -> text(shipping, R.id.statusTextView).equals(confirmed));
        List<String> statuses = new ArrayList<>();
        for (JsonObject o : OrderDesk.orders(server, EMAIL)) {
            for (JsonObject item : OrderDesk.orderItems(o)) statuses.add(item.get("status").getAsString());
        }
        // The server's stored item statuses now include "confirmed".
        assertEquals(true, statuses.contains("confirmed"));

        shipping.findViewById(R.id.deliveryCheckBtn).performClick();
        WebBrowserActivity_ browser = next(WebBrowserActivity_.class);
        assertEquals("배송추적", text(browser.getWindow().getDecorView(), R.id.header_title_textView));
        String url = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        // The tracking URL points at the test server's delivery page and ends in a numeric id.
        assertEquals(true, url.matches("http://127\\.0\\.0\\.1:" + server.port() + "/page/delivery/\\d+"));
        // The tracking page tells the item's own status; an id the server doesn't hold has no page.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains(confirmed));
        // Replacing the trailing id with 1 gives an id the server does not hold, and that page
        // answers 404.
        assertEquals(404, ((HttpURLConnection) new URL(url.replaceAll("\\d+$", "1")).openConnection()).getResponseCode());

        // A delivered item can be confirmed too.
        View delivered = optionRow(list, OrderStatus.delivered);
        delivered.findViewById(R.id.orderConfirmBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(delivered, R.id.statusTextView).equals(confirmed));

        // The waiting item's confirm button must open no dialog, so the latest dialog stays the
        // same object.
        View waiting = optionRow(list, OrderStatus.wait);
        Dialog last = ShadowDialog.getLatestDialog();
        waiting.findViewById(R.id.orderConfirmBtn).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        waiting.findViewById(R.id.deliveryCheckBtn).performClick();
        // Tracking a waiting item only toasts and starts no activity.
        assertEquals("아직 배송정보가 입력되지 않았습니다", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
