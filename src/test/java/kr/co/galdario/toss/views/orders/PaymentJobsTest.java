/*
 * Drives the app's ordering flow under Robolectric, from the cart's order button to the payment
 * result, against the local server that OrderAppTest exposes as `server`. The PostingWebView
 * shadow records what the payment screen posts to its WebView. `browse` then sends that body to
 * the server over HTTP and hands the `tosspaylink` URL from the returned page to the screen's
 * WebViewClient. The helpers build on each other: `orderInfo` reaches the info screen, and
 * `checkout` fills that screen and confirms it, reaching the payment screen. Robolectric does not
 * pass activity results between screens, so `toInfo`, `toPay` and `info` are kept in fields and
 * each test returns the results by hand with `receiveResult`, payment to info and then info to
 * main.
 */
package kr.co.galdario.toss.views.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import ian.and.lib.network.volley.ApiError;
import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.response.CartResponse;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.models.orders.Order;
import kr.co.galdario.toss.models.orders.OrderCartItem;
import kr.co.galdario.toss.models.orders.OrderFooterInfoContainer;
import kr.co.galdario.toss.server.OrderDesk;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.PaymentActivity_;
import kr.co.galdario.toss.views.PaymentInfoInputActivity_;

/**
 * Registered for the whole class, so every WebView created in these tests records its `postUrl`
 * call through this shadow.
 */
@Config(shadows = PaymentJobsTest.PostingWebView.class)
public class PaymentJobsTest extends OrderAppTest {

    /** Robolectric's WebView loads nothing; this one keeps what the app posts, as a browser would send it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the tests can read the values without reaching the shadow instance; each
         * `postUrl` overwrites both fields, so they hold only the latest post.
         */
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            body = postData;
        }
    }

    /**
     * The request intents started for the info and payment screens. `receiveResult` is given them
     * to say which request a result answers.
     */
    Intent toInfo, toPay;
    PaymentInfoInputActivity_ info;

    /**
     * Looks at the next started activity without taking it off the queue, and gives null when none
     * was started; `orderInfoChecks` relies on that null.
     */
    static Intent peek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From the cart's order button to the info screen, the given products unchecked first. */
    PaymentInfoInputActivity_ orderInfo(MainActivity main, int... unchecked) throws Exception {
        CartListFragment cart = openCart(main);
        for (int id : unchecked) {
            // Clicking a product's checkbox unchecks it, so that product's line is left out of the
            // order and stays in the cart.
            CartJobsTest.productRow((ListView) cart.getView().findViewById(R.id.listView), id).findViewById(R.id.checkBox).performClick();
        }
        cart.getView().findViewById(R.id.cartOrderBtn).performClick();
        // Kept so the info screen's result can be handed back to main once payment ends.
        toInfo = peek();
        return next(PaymentInfoInputActivity_.class);
    }

    /** Fills the info screen, the address found by the address search, and confirms. */
    PaymentActivity_ checkout(MainActivity main, int... unchecked) throws Exception {
        info = orderInfo(main, unchecked);
        info.findViewById(R.id.btn_address_find).performClick();
        Intent toSearch = peek();
        AddressSearchActivity_ search = next(AddressSearchActivity_.class);
        type(search, R.id.queryField, "테헤란로");
        search.findViewById(R.id.searchBtn).performClick();
        ListView found = (ListView) search.findViewById(R.id.listView);
        // The address query is answered asynchronously, so this waits until the list holds the
        // single expected match.
        await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // Picking the match finishes the search screen with a result, which must be passed to info
        // by hand together with the request intent.
        shadowOf(info).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("06236", text(info.getWindow().getDecorView(), R.id.postCode1Field));
        assertEquals("서울특별시 강남구 테헤란로 152", text(info.getWindow().getDecorView(), R.id.address1Field));

        type(info, R.id.nameField, "이토스");
        type(info, R.id.phoneField, "01099998888");
        type(info, R.id.emailField, "buyer@shop.example");
        ((CheckBox) info.findViewById(R.id.privacyCheckBox)).setChecked(true);
        info.findViewById(R.id.btn_confirm).performClick();
        toPay = peek();
        PaymentActivity_ pay = next(PaymentActivity_.class);
        // Confirming made the payment screen post to the storefront's prepare URL, which the
        // shadow recorded instead of loading.
        assertEquals("https://pay.storefront.example/orders/prepare", PostingWebView.url);
        return pay;
    }

    /**
     * Plays the browser: sends what the app posted to the payment page (billing set to paid or
     * not) and hands the page's final tosspaylink URL back to the app's web view client.
     */
    String browse(PaymentActivity_ pay, boolean paid) throws Exception {
        // `payment` reads the flag on each request, so it is set just before the post and reset
        // afterwards, leaving later calls with the unpaid default.
        OrderDesk.setPaid(server, paid);
        // The recorded body goes to the local server's payment address, not to the URL the app
        // posted to.
        HttpURLConnection c = (HttpURLConnection) new URL(server.paymentUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(PostingWebView.body);
        }
        // Reading the response completes the POST; `readAllBytes` needs Java 9 or later.
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        OrderDesk.setPaid(server, false);
        Matcher m = Pattern.compile("tosspaylink://Status/[^'\"]+").matcher(page);
        assertTrue(m.find());
        WebView web = (WebView) pay.findViewById(R.id.webView);
        // True means the app's client took the link itself rather than letting the WebView load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group()));
        return m.group();
    }

    /** Paid, the checked cart lines become an order and the app shows the order list. */
    @Test
    public void payTurnsCartLinesIntoAnOrder() throws Exception {
        String email = newUser(1, 5);
        addToCart(1, 1000, 2);
        addToCart(5, 5004, 2);
        MainActivity main = openMyToss();
        // Product 5 is unchecked, so only the product 1 line is paid and product 5's line must
        // remain in the cart afterwards.
        PaymentActivity_ pay = checkout(main, 5);
        // The page links to a card app that is not installed, on a phone without a store app: the screen says so and stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = (WebView) pay.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=cardapp;package=com.example.cardapp;end"));
        assertEquals("페이지를 불러오는데 실패하였습니다", ShadowToast.getTextOfLatestToast());
        // Turned off again so later activity starts in the flow are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("tosspaylink://Status/Success", browse(pay, true));
        assertEquals(string(R.string.order_request_success), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // Result code 10 is what the payment screen reports on success; info turns it into
        // RESULT_OK and finishes.
        assertEquals(10, shadowOf(pay).getResultCode());
        shadowOf(info).receiveResult(toPay, 10, null);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertTrue(info.isFinishing());
        shadowOf(main).receiveResult(toInfo, Activity.RESULT_OK, null);
        // The order list loads asynchronously after main switches to it, so this waits for the
        // fragment and at least one row.
        await(() -> top(main) instanceof OrderListFragment
                && ((ListView) top(main).getView().findViewById(R.id.listView)).getAdapter().getCount() > 0);
        assertEquals(3, main.getViewPager().getCurrentItem());
        ListView rows = (ListView) top(main).getView().findViewById(R.id.listView);

        assertEquals("[{\"product_id\":5,\"variant_id\":5004,\"quantity\":2}]", OrderDesk.cart(server, email).toString());
        List<JsonObject> orders = OrderDesk.orders(server, email);
        assertEquals(1, orders.size());
        assertEquals(orders.get(0).get("id").getAsString(), text(row(rows, o -> o instanceof Order), R.id.orderTextView));
        assertEquals("38,000원", text(row(rows, o -> o instanceof OrderFooterInfoContainer), R.id.totalPriceTextView));
        assertEquals(string(R.string.order_status_paid), text(row(rows, o -> o instanceof OrderCartItem), R.id.statusTextView));
        JsonObject bought = OrderDesk.orderItems(orders.get(0)).get(0);
        // Gson prints number primitives as plain digits, so one string compares product id,
        // variant id and quantity of the ordered line at once.
        assertEquals("1 1000 2", bought.get("product_id") + " " + bought.get("variant_id") + " " + bought.get("quantity"));
    }

    /** Unpaid (the billing stand-in's default): the payment fails and the cart stays. */
    @Test
    public void unpaidPaymentFails() throws Exception {
        signIn();
        // The cart and the order count are recorded first, so the failed payment can be shown to
        // change neither.
        String before = OrderDesk.cart(server, EMAIL).toString();
        int orders = OrderDesk.orders(server, EMAIL).size();
        MainActivity main = openMyToss();
        PaymentActivity_ pay = checkout(main);
        assertEquals("tosspaylink://Status/Fail", browse(pay, false));
        assertEquals(string(R.string.order_request_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(11, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        shadowOf(info).receiveResult(toPay, 11, null);
        // Unlike success, result 11 leaves the info screen open, so the buyer can try again.
        assertFalse(info.isFinishing());
        assertEquals(before, OrderDesk.cart(server, EMAIL).toString());
        assertEquals(orders, OrderDesk.orders(server, EMAIL).size());
    }

    /** The info rules: the recent delivery fills the form; each check stops the order with its message, in order. */
    @Test
    public void orderInfoChecks() throws Exception {
        signIn();
        PaymentInfoInputActivity_ info = orderInfo(openMyToss());
        // The recent delivery is fetched asynchronously, so this waits until it has filled the
        // name field.
        await(() -> text(info.getWindow().getDecorView(), R.id.nameField).equals("김토스"));
        assertEquals("06236", text(info.getWindow().getDecorView(), R.id.postCode1Field));
        TextView terms = (TextView) info.findViewById(R.id.paymentTermTextView);
        // Tapping the privacy text toggles the terms text. The visibility is compared with its
        // first value, so the check holds whichever state the screen starts in.
        int shown = terms.getVisibility();
        info.findViewById(R.id.privacyTextView).performClick();
        assertTrue(terms.getVisibility() != shown);
        assertTrue(terms.getText().toString().contains("모노룸, 데일리코튼, 봄날상점"));

        // All fields are made invalid, and `expected` lists the messages in the order the checks
        // run.
        type(info, R.id.nameField, "");
        type(info, R.id.phoneField, "12");
        type(info, R.id.emailField, "no-at-sign");
        type(info, R.id.postCode1Field, "");
        String[] expected = {string(R.string.signup_termsCheckMsg), string(R.string.signup_invalid_name),
                string(R.string.signup_invalid_phone), string(R.string.signup_invalidEmail), string(R.string.signup_invalid_address)};
        // `mend[i]` fixes exactly the field behind message i, so the next tap reaches the
        // following check. The last entry is empty because the postcode stays blank and its
        // message ends the run.
        Runnable[] mend = {() -> ((CheckBox) info.findViewById(R.id.privacyCheckBox)).setChecked(true),
                () -> type(info, R.id.nameField, "김토스"), () -> type(info, R.id.phoneField, "01012345678"),
                () -> type(info, R.id.emailField, EMAIL), () -> { }};
        for (int i = 0; i < expected.length; i++) {
            info.findViewById(R.id.btn_confirm).performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            // Nothing may be started while any check fails.
            assertNull(peek());
            mend[i].run();
        }
    }

    /** Cancel: the payment page refuses a line that left the cart meanwhile and the app names it. */
    @Test
    public void paymentCancelledForAChangedCart() throws Exception {
        String email = newUser(1);
        addToCart(1, 1000, 1);
        PaymentActivity_ pay = checkout(openMyToss());
        CartItem line = new CartItem();
        line.setProductId(1);
        line.setVariantId(1000);
        // The line is removed after the app posted it, so the payment page finds a posted line
        // missing from the cart and cancels, naming the product.
        OrderAppTest.<CartResponse>call(r -> ApiManager.getInstance().removeCartItem(line, r));
        assertTrue(browse(pay, true).startsWith("tosspaylink://Status/Cancel?"));
        String message = string(R.string.order_request_fail_wrong_items) + "(오버핏 무지 티셔츠)";
        assertEquals(message, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // A cancellation is shown as a dialog, not a toast, yet the screen still reports 11 as for
        // a failure.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(11, shadowOf(pay).getResultCode());
        assertTrue(OrderDesk.orders(server, email).isEmpty());
    }

    /** A tosspaylink link (a payment app handing back) opens its page of the payment server in the payment screen, and no other page. */
    @Test
    public void paymentLinkFromOutside() throws Exception {
        String page = "https://pay.storefront.example/orders/1";
        ActivityController<PaymentActivity_> c = Robolectric.buildActivity(PaymentActivity_.class, link(page)).setup();
        WebView web = (WebView) c.get().findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // A link to a page outside the payment server is ignored, so the last loaded URL stays the
        // same.
        c.newIntent(link("https://shop.example/event"));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        c.newIntent(link(page + "/done"));
        assertEquals(page + "/done", shadowOf(web).getLastLoadedUrl());
        // A screen opened first with a foreign page loads nothing at all.
        PaymentActivity_ other = Robolectric.buildActivity(PaymentActivity_.class, link("https://shop.example/event")).setup().get();
        assertNull(shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The page URL is appended unencoded after the scheme's Status path.
     */
    static Intent link(String page) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("tosspaylink://Status/" + page));
    }

    /** ApiManager's deposit cancel (no screen calls it) removes a waiting deposit order; a card order is refused. */
    @Test
    public void depositCancel() throws Exception {
        signIn();
        // The assertions below use this list, fetched before the cancel calls, so they rely on it
        // reflecting the server's later changes.
        List<JsonObject> orders = OrderDesk.orders(server, EMAIL);
        JsonObject deposit = null, card = null;
        // Any order whose pay method is not "deposit" counts as the card order; if there are
        // several, the last one seen is used.
        for (JsonObject o : orders) {
            if (o.get("pay_method").getAsString().equals("deposit")) deposit = o;
            else card = o;
        }
        int depositId = deposit.get("id").getAsInt(), cardId = card.get("id").getAsInt();
        OrderAppTest.<String>call(r -> ApiManager.getInstance().deleteOrderItemDeposit(depositId, r));
        assertFalse(orders.contains(deposit));
        try {
            // The call must fail with ApiError; reaching the next line means the card order was
            // cancelled.
            OrderAppTest.<String>call(r -> ApiManager.getInstance().deleteOrderItemDeposit(cardId, r));
            throw new AssertionError("a card order was cancelled");
        } catch (ApiError e) {
            // 409 is the status for an order that is not a waiting deposit order.
            assertEquals(409, e.getStatusCode());
        }
        assertTrue(orders.contains(card));
    }
}
