/*
 * Robolectric tests of the cart screen, run against the local test server that OrderAppTest's
 * helpers sign up, sign in and seed through. Each test reaches the cart the way a user does, by
 * opening My TOSS and tapping its cart button, then reads rows that the list adapters draw and the
 * totals text beside them. The helpers here work on a ListView's adapter directly. rebind hands an
 * old row back to the adapter as a recycled view, which checks that a row takes its state only
 * from its new item. Some steps switch the app off the network, or hold the server's answers back,
 * to check screens that are left or tapped before their loads finish.
 */
package kr.co.galdario.toss.views.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.cart.CartTop;
import kr.co.galdario.toss.models.cart.MallCartContainer;
import kr.co.galdario.toss.server.OrderDesk;
import kr.co.galdario.toss.server.ShopDesk;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.ProductWebDetailActivity_;
import kr.co.galdario.toss.views.cells.cartlist.CartHeaderCell;
import kr.co.galdario.toss.views.contents.MyTossMainFragment;

public class CartJobsTest extends OrderAppTest {

    /**
     * Only Product items are kept, in adapter order, so top, mall header and totals rows are
     * skipped; the seeded Toss Pay list gives "[1, 5, 12]".
     */
    static List<Integer> productIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Product) ids.add(((Product) o).getId());
        }
        return ids;
    }

    /**
     * Draws a fresh row with no recycled view, so nothing from an earlier row can carry over.
     */
    static View productRow(ListView list, int id) {
        return row(list, o -> o instanceof Product && ((Product) o).getId() == id);
    }

    /** Draws the first item that passes the test into a row drawn before, as the list does with a recycled row. */
    static void rebind(ListView list, View old, Predicate<Object> which) {
        // Stops at the first match; a predicate that matches nothing throws, so a wrong predicate
        // fails the test instead of checking nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) {
                // Passing old as the convertView makes the adapter redraw that same view object,
                // as a scrolling list would.
                list.getAdapter().getView(i, old, list);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** The seeded cart per mall in two tabs, totals follow the checked products. */
    @Test
    public void cartShowsLinesPerMallAndTotals() throws Exception {
        signIn();
        CartListFragment cart = openCart(openMyToss());
        View screen = cart.getView();
        ListView tossPay = (ListView) screen.findViewById(R.id.listView);
        ListView normal = (ListView) screen.findViewById(R.id.normalPaylistView);
        // The seeded cart splits across the two tabs: products 1, 5 and 12 are in the Toss Pay
        // list, and product 9 is in the normal-pay list.
        assertEquals("[1, 5, 12]", productIds(tossPay).toString());
        assertEquals("[9]", productIds(normal).toString());

        // Product 1 has one option line, and the line's second child holds that line's price.
        ViewGroup lines = (ViewGroup) productRow(tossPay, 1).findViewById(R.id.optionList);
        assertEquals(1, lines.getChildCount());
        assertEquals("38,000원", ((TextView) ((ViewGroup) lines.getChildAt(0)).getChildAt(1)).getText().toString());
        // The total with everything checked. Later steps show how it breaks down: unchecking 12
        // drops it by 27,000 to 38,000, which is product 1's line, and unchecking 1 then leaves 0,
        // so product 5 adds nothing.
        assertEquals("65,000 원", text(screen, R.id.cartTotalPrice));
        assertEquals("+ 0 원", text(screen, R.id.cartTotalDeliveryPrice));

        // Select-all off and on again redraws the totals.
        View all = row(tossPay, o -> o instanceof CartTop).findViewById(R.id.cartSelectAllBtn);
        all.performClick();
        assertEquals("0 원", text(screen, R.id.cartTotalPrice));
        // This top row is drawn while select-all is off and is kept for the rebind check further
        // down.
        View topDrawnOff = row(tossPay, o -> o instanceof CartTop);
        all.performClick();
        assertEquals("65,000 원", text(screen, R.id.cartTotalPrice));

        // Unchecking a product takes it out of the totals; its row, rebound to a checked product, leaves it out.
        View row12 = productRow(tossPay, 12);
        row12.findViewById(R.id.checkBox).performClick();
        assertEquals("38,000 원", text(screen, R.id.cartTotalPrice));
        // The row that showed 12 unchecked is redrawn for the still-checked product 1, and the
        // total must not move, so the old checkbox state may not be written onto product 1.
        rebind(tossPay, row12, o -> o instanceof Product && ((Product) o).getId() == 1);
        assertEquals("38,000 원", text(screen, R.id.cartTotalPrice));
        productRow(tossPay, 1).findViewById(R.id.checkBox).performClick();
        assertEquals("0 원", text(screen, R.id.cartTotalPrice));

        // Rebound, a top row drawn while select-all was off leaves the products as the user set them.
        rebind(tossPay, topDrawnOff, o -> o instanceof CartTop);
        // The total stays at 0, so redrawing the top row did not check or uncheck any product.
        assertEquals("0 원", text(screen, R.id.cartTotalPrice));

        // A header row once drawn without a mall shows the next mall again.
        CartHeaderCell header = (CartHeaderCell) row(tossPay, o -> o instanceof Mall);
        // Binding null puts the header into its empty state before it is rebound to a real mall.
        header.bind(null);
        rebind(tossPay, header, o -> o instanceof Mall);
        assertEquals(View.VISIBLE, header.getVisibility());

        // Nothing to pay: a prompt, and no payment screen.
        screen.findViewById(R.id.cartOrderBtn).performClick();
        // Every product is unchecked at this point, so the order button only shows the prompt.
        assertEquals("상품의 옵션 또는 수량을 선택해주세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Opened with no network: the order button does nothing, and the next load fills the cart.
        MainActivity main = openMyToss();
        network(false);
        top(main).getView().findViewById(R.id.confirmButton).performClick();
        await(() -> top(main) instanceof CartListFragment);
        CartListFragment offline = (CartListFragment) top(main);
        offline.getView().findViewById(R.id.cartOrderBtn).performClick();
        // With nothing loaded, the order button starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        network(true);
        // The load is started again by hand once the network is back, and the test waits until the
        // cart's container is filled.
        offline.loadItems();
        await(() -> offline.totalCartContainer != null);
        assertEquals("[1, 5, 12]", productIds((ListView) offline.getView().findViewById(R.id.listView)).toString());

        // A cart left before its loads answer is let be.
        main.onBackPressed();
        // Holding the monitor of OrderDesk.answering(server) keeps the server's answers back, as
        // this step's comment says, so the cart is opened and left before its loads answer.
        synchronized (OrderDesk.answering(server)) {
            top(main).getView().findViewById(R.id.confirmButton).performClick();
            // Idling the main looper lets the click, and then the back press, run while the
            // answers are still held.
            shadowOf(Looper.getMainLooper()).idle();
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the block ends the late answers arrive, and My TOSS must still be the screen on
        // top.
        await(() -> top(main) instanceof MyTossMainFragment);
    }

    /** Choose colour and size, add the line, set its quantity, confirm. */
    @Test
    public void chooseOptionsAndQuantity() throws Exception {
        // The email is kept to read this account's cart from OrderDesk.
        String email = newUser(5, 12);
        MainActivity main = openMyToss();
        JsonArray deliveries = ShopDesk.deliveryOptions(server, 4);
        // Mall 4's delivery option is taken off the server for this test and put back at its end.
        JsonElement delivery = deliveries.remove(0); // 봄날상점 without a delivery option
        CartListFragment cart = openCart(main);
        ListView list = (ListView) cart.getView().findViewById(R.id.listView);
        // Options left before the product loads are let be.
        synchronized (OrderDesk.answering(server)) {
            productRow(list, 5).findViewById(R.id.optionSelect).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> top(main) == cart);

        productRow(list, 5).findViewById(R.id.optionSelect).performClick();
        ViewGroup options = awaitOptions(main);

        // The spinner positions used here pick the colour and size named in the trailing comments.
        choose(options, 0, 1); // 블랙
        choose(options, 1, 1); // S
        // The add button sits in the second option row, the one after the colour row.
        options.getChildAt(1).findViewById(R.id.addBtn).performClick();
        ViewGroup lines = (ViewGroup) top(main).getView().findViewById(R.id.cartContainer);
        await(() -> lines.getChildCount() == 1);
        ((Spinner) lines.getChildAt(0).findViewById(R.id.quantitySpinner)).setSelection(2);
        await(() -> true);
        assertEquals("36,000원", text(top(main).getView(), R.id.totalPriceTextView));
        // The server cart holds exactly one line, variant 5000 with quantity 3, so the quantity
        // change was sent.
        await(() -> OrderDesk.cart(server, email).toString().equals("[{\"product_id\":5,\"variant_id\":5000,\"quantity\":3}]"));

        top(main).getView().findViewById(R.id.optionConfirmButton).performClick();
        await(() -> top(main) == cart);
        // After confirming, the cart row for product 5 shows the single line that was added.
        ViewGroup shown = (ViewGroup) productRow(list, 5).findViewById(R.id.optionList);
        assertEquals(1, shown.getChildCount());
        assertEquals("39,000 원", text(cart.getView(), R.id.cartTotalPrice));

        // The totals row of 데일리코튼, rebound to 봄날상점's, drops the fee it showed.
        View totals = row(list, o -> o instanceof MallCartContainer && ((MallCartContainer) o).getMall().getId() == 2);
        assertEquals("3,000원", text(totals, R.id.deliveryTextView));
        rebind(list, totals, o -> o instanceof MallCartContainer && ((MallCartContainer) o).getMall().getId() == 4);
        assertEquals("", text(totals, R.id.deliveryTextView));
        deliveries.add(delivery);
    }

    /** The option rules: nothing chosen, a sold-out variant, the same variant again, removing a line, a priceless product. */
    @Test
    public void optionRules() throws Exception {
        String email = newUser(5, 8);
        // Product 5 starts with one line (variant 5000, quantity 1), so the option screen opens
        // with that line already listed.
        addToCart(5, 5000, 1);
        MainActivity main = openMyToss();
        CartListFragment cart = openCart(main);
        ListView list = (ListView) cart.getView().findViewById(R.id.listView);

        productRow(list, 8).findViewById(R.id.optionSelect).performClick();
        // Product 8 is sold out, so its option button only toasts and the cart stays on top.
        assertEquals("품절되었습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) == cart);

        productRow(list, 5).findViewById(R.id.optionChange).performClick();
        ViewGroup options = awaitOptions(main);
        ViewGroup lines = (ViewGroup) top(main).getView().findViewById(R.id.cartContainer);
        assertEquals(1, lines.getChildCount());

        options.getChildAt(1).findViewById(R.id.addBtn).performClick();
        // Adding before any option is chosen only toasts.
        assertEquals("옵션을 먼저 선택해주세요", ShadowToast.getTextOfLatestToast());

        choose(options, 0, 3); // 네이비
        choose(options, 1, 3); // L, out of stock
        options.getChildAt(1).findViewById(R.id.addBtn).performClick();
        assertEquals("품절된 옵션입니다", ShadowToast.getTextOfLatestToast());

        // This picks the same colour and size as the existing line, which is variant 5000 again.
        choose(options, 0, 1);
        choose(options, 1, 1);
        options.getChildAt(1).findViewById(R.id.addBtn).performClick();
        // Adding a variant that is already in the cart raises the server quantity from 1 to 2
        // instead of making a new line, and the screen still shows one line.
        await(() -> OrderDesk.cart(server, email).toString().equals("[{\"product_id\":5,\"variant_id\":5000,\"quantity\":2}]"));
        assertEquals(1, lines.getChildCount());

        lines.getChildAt(0).findViewById(R.id.delBtn).performClick();
        await(() -> lines.getChildCount() == 0);
        await(() -> OrderDesk.cart(server, email).isEmpty());
        // With no lines left, the total shows the select-option prompt string instead of a price.
        assertEquals(string(R.string.select_option), text(top(main).getView(), R.id.totalPriceTextView));
    }

    /** A normal mall's products open on the mall's own pages; the strip switches them. */
    @Test
    public void mallWebPages() throws Exception {
        // Products 9 and 10 belong to a normal-pay mall, so both land in the normal-pay list.
        newUser(9, 10);
        CartListFragment cart = openCart(openMyToss());
        cart.getView().findViewById(R.id.normalPayTabBtn).performClick();
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.normalPayContainer).getVisibility());
        ListView normal = (ListView) cart.getView().findViewById(R.id.normalPaylistView);
        // The mall's totals row carries the button that opens the mall's pages.
        row(normal, o -> o instanceof MallCartContainer).findViewById(R.id.moveToHome).performClick();

        ProductWebDetailActivity_ web = next(ProductWebDetailActivity_.class);
        assertEquals("어반핏", text(web.getWindow().getDecorView(), R.id.header_title_textView));
        // The page is the first child of the container, so it is looked up there.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webViewContainer)).getChildAt(0);
        String first = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://toss.example/android/toss", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        ((android.widget.AdapterView<?>) web.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        String second = shadowOf(page).getLastLoadedUrl();
        String pages = "http://127.0.0.1:" + server.port() + "/page/product/";
        // The test does not fix which product's page opens first, so the two URLs are put in
        // string order before comparing; "…/10?m=1" sorts before "…/9?m=1".
        assertEquals(pages + "10?m=1" + pages + "9?m=1", first.compareTo(second) < 0 ? first + second : second + first);
    }

    /**
     * This waits until the option screen is on top with both of its option rows drawn, which are
     * colour and size.
     */
    static ViewGroup awaitOptions(MainActivity main) throws Exception {
        await(() -> top(main) instanceof OptionSelectionFragment
                && ((ViewGroup) top(main).getView().findViewById(R.id.optionContainer)).getChildCount() == 2);
        return (ViewGroup) top(main).getView().findViewById(R.id.optionContainer);
    }

    /**
     * The option argument picks the option row by index, and position picks the entry in that
     * row's spinner.
     */
    static void choose(ViewGroup options, int option, int position) throws Exception {
        ((Spinner) options.getChildAt(option).findViewById(R.id.optionSpinner)).setSelection(position);
        await(() -> true);
    }
}
