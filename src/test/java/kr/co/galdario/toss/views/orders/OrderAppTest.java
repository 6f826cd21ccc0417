package kr.co.galdario.toss.views.orders;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ian.and.lib.network.volley.BaseApiManager;
import kr.co.galdario.toss.AppTest;
import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.response.CartResponse;
import kr.co.galdario.toss.api.response.LoginResponse;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.MainActivity_;
import kr.co.galdario.toss.views.contents.MyTossMainFragment;

/** Helpers shared by the cart, payment and order tests. */
abstract class OrderAppTest extends AppTest {
    static int users = 0;

    /** Signs up and signs in a new account that has tossed the given products; returns its email. */
    static String newUser(int... tossed) throws Exception {
        final ApiManager api = ApiManager.getInstance();
        final String email = "order" + (++users) + "@shop.example";
        call(r -> api.signup(email, "pw1234", r));
        LoginResponse login = call(r -> api.login(email, "pw1234", r));
        api.setUserInfo(email, "pw1234", login.getToken());
        for (int id : tossed) call(r -> api.toss("" + id, r));
        return email;
    }

    /** Puts a line in the signed-in account's cart through the API. */
    static void addToCart(int productId, Integer variantId, int quantity) throws Exception {
        CartItem item = new CartItem();
        item.setProductId(productId);
        item.setVariantId(variantId);
        item.setQuantity(quantity);
        OrderAppTest.<CartResponse>call(r -> ApiManager.getInstance().addCartItem(item, r));
    }

    /** Takes the app off the network (a port nothing listens on), or puts it back on the server. */
    static void network(boolean on) throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            BaseApiManager.init(on ? server.baseUrl() : "http://127.0.0.1:" + free.getLocalPort() + "/1");
        }
    }

    /** The main screen on the My TOSS tab, its list loaded as on a fresh start. */
    static MainActivity openMyToss() throws Exception {
        MyTossMainFragment.forceReload = true;
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.setTab(1, false);
        await(() -> top(main) instanceof MyTossMainFragment && top(main).getView() != null
                && ((ListView) top(main).getView().findViewById(R.id.listView)).getAdapter().getCount() > 0);
        return main;
    }

    /** Taps the My TOSS cart button and waits for the cart to load. */
    static CartListFragment openCart(MainActivity main) throws Exception {
        top(main).getView().findViewById(R.id.confirmButton).performClick();
        await(() -> top(main) instanceof CartListFragment && ((CartListFragment) top(main)).totalCartContainer != null);
        return (CartListFragment) top(main);
    }

    /** The row of a list showing the first item that passes the test, drawn by the list's adapter. */
    static View row(ListView list, Predicate<Object> which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no such row");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static TossNavigationFragment top(MainActivity main) {
        return main.getTabAdapter().peek(main.getViewPager().getCurrentItem());
    }
}
