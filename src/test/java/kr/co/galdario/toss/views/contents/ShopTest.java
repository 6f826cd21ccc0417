package kr.co.galdario.toss.views.contents;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ian.and.lib.network.volley.BaseApiManager;
import kr.co.galdario.toss.AppTest;
import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.server.ShopDesk;
import kr.co.galdario.toss.views.MainActivity_;

/** Shared steps of the shop tests: the signed-in main screen, the fragment on top of a tab, views by text. */
public abstract class ShopTest extends AppTest {
    /** A second-level style name that a phone's style button shows shortened, as SHORTENED. */
    protected static final String LONG_STYLE = "린넨 셋업 컬렉션 스페셜 에디션", SHORTENED = "린넨 셋업 컬렉..";
    protected MainActivity_ main;

    protected MainActivity_ startMain() throws Exception {
        signIn();
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        await(() -> !tossCount().isEmpty());
        return main;
    }

    /** A test step. */
    protected interface Step {
        void run() throws Exception;
    }

    /** Runs the step with the app's requests held back, as on a slow network, and sends them after it. */
    protected static void slowNetwork(Step step) throws Exception {
        BaseApiManager.queue.stop();
        try {
            step.run();
        } finally {
            BaseApiManager.queue.start();
        }
    }

    /** The view of the fragment on top of a tab once it is made, answered or not. */
    protected View shown(int tab) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getTabAdapter().peek(tab).getView();
    }

    /** The My TOSS tab badge. */
    protected String tossCount() {
        return ((TextView) main.findViewById(R.id.tossCountTextView)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected <F extends TossNavigationFragment> F top(int tab, Class<F> cls) throws Exception {
        await(() -> cls.isInstance(main.getTabAdapter().peek(tab)) && main.getTabAdapter().peek(tab).getView() != null);
        return (F) main.getTabAdapter().peek(tab);
    }

    /** A product grid once it holds the given number of products. */
    protected static RecyclerView grid(View root, int id, int count) throws Exception {
        RecyclerView grid = (RecyclerView) root.findViewById(id);
        await(() -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    /** Adds copies of the product (ids from 1000) to the server; gives back the products it held before. */
    protected static List<JsonObject> copies(int productId, int count) {
        List<JsonObject> all = ShopDesk.products(server), had = new ArrayList<>(all);
        for (int i = 0; i < count; i++) {
            JsonObject copy = had.get(productId - 1).deepCopy();
            copy.addProperty("id", 1000 + i);
            all.add(copy);
        }
        return had;
    }

    /** Scrolls while nothing answers at the server's address until the network error shows, then again with the server back. */
    protected void scrollPastAFailedPage(Step scroll) throws Exception {
        BaseApiManager.init("http://127.0.0.1:1"); // nothing answers there
        scroll.run();
        await(() -> string(R.string.network_error).equals(toast()));
        BaseApiManager.init(server.baseUrl());
        scroll.run();
    }

    /** Scrolls a product grid from its top to its last product. */
    protected static void scrollToEnd(RecyclerView grid) {
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out tall enough for every row, as a scroll to its end shows them. */
    protected static void scrollToEnd(ListView list) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
    }

    /** The first view under root whose text is the given one. */
    protected static TextView byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return main.getString(id);
    }
}
