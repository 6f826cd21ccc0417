/*
 * Robolectric tests that drive the My TOSS tab of the main activity against the test server. They
 * cover listing tossed products, untossing by swipe and when the untoss fails, sort, tag and style
 * filters, the row, cart and order buttons, and the empty state. A before/after pair snapshots the
 * server's toss map for EMAIL and restores it in place, so each test may add or remove entries
 * freely. showMyToss taps the tab button, takes the fragment on top of tab 1 and waits for an
 * expected row count, which name and title then read from. filterBox and pick find a cell or row
 * by its text, and the product and search tests use them too.
 */
package kr.co.galdario.toss.views.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import de.timroes.android.listview.EnhancedListView;
import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.TreeModel;
import kr.co.galdario.toss.server.ShopDesk;
import kr.co.galdario.toss.server.TossDesk;
import kr.co.galdario.toss.views.MainActivity_;
import kr.co.galdario.toss.views.orders.CartListFragment;
import kr.co.galdario.toss.views.orders.OrderListFragment;

public class MyTossJobsTest extends ShopTest {
    /**
     * held is the map TossDesk hands out for EMAIL, keyed by product id with a time value; the
     * tests edit it directly. seeded is an insertion-ordered copy taken before each test.
     */
    private Map<Integer, Long> held, seeded;
    private MyTossMainFragment myToss;
    private EnhancedListView list;

    @Before
    public void keepTosses() {
        held = TossDesk.tosses(server, EMAIL);
        seeded = new LinkedHashMap<>(held);
        // A static flag, so its value outlives a test; it is set here so each test's first opening
        // of the tab is marked for reload.
        MyTossMainFragment.forceReload = true;
    }

    @After
    public void restoreTosses() {
        // Restored in place rather than reassigned, because held is the same object the server was
        // asked for, and a new map would not reach it.
        held.clear();
        held.putAll(seeded);
    }

    /** The My TOSS tab, opened from its tab button, once its list holds the given number of rows. */
    private void openMyToss(int rows) throws Exception {
        startMain();
        showMyToss(rows);
    }

    private void showMyToss(int rows) throws Exception {
        ((View) main.findViewById(R.id.homeBtn).getParent()).findViewById(R.id.tossBtn).performClick();
        // Tab index 1 is the My TOSS stack; the product tests use 0 and the search tests 2.
        myToss = top(1, MyTossMainFragment.class);
        list = (EnhancedListView) myToss.getView().findViewById(R.id.listView);
        // Callers pass the count the seeded data gives: 4 tossed products, or 0 after held is
        // cleared.
        await(() -> list.getAdapter().getCount() == rows);
    }

    private String name(int row) {
        return ((Product) list.getAdapter().getItem(row)).getProductName();
    }

    private String title() {
        return ((TextView) myToss.getHeader().findViewById(R.id.header_title_textView)).getText().toString();
    }

    /** The check box of a cell in a filter group's grid, as the group's expanded row builds it. */
    static CheckBox filterBox(ExpandableListView groups, String group, String title) {
        // Each group's expanded content is a single child, at index 0, which is a GridView of
        // check boxes; every cell is built fresh with no convert view and searched for the title
        // text.
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (!group.equals(((TreeModel) adapter.getGroup(g)).getText())) continue;
            GridView grid = (GridView) adapter.getChildView(g, 0, true, null, groups);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                TextView box = byText(grid.getAdapter().getView(i, null, grid), title);
                if (box != null) return (CheckBox) box;
            }
        }
        // Reaching here means no group with that name held a cell with that text, so the test
        // fails with both names in the message.
        throw new AssertionError("no " + group + " > " + title);
    }

    @Test
    public void seeTossedProductsAndUntossBySwipe() throws Exception {
        openMyToss(4);
        assertEquals("그래픽 후드 티셔츠", name(0));
        assertEquals(string(R.string.myToss) + "(4)", title());
        assertEquals("4", tossCount());

        // Stands in for the swipe. Row 0 is product 9, so the server map losing key 9 and the
        // badge dropping to 3 show the untoss reached the server.
        list.delete(0);
        await(() -> !held.containsKey(9) && "3".equals(tossCount()));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(string(R.string.myToss) + "(3)", title());

        // A next page that fails is asked for again by the next scroll: 43 tossed products here, 40 a page.
        List<JsonObject> had = copies(1, 40);
        try {
            // Ids 1000 to 1039 are added to the 3 still held, giving 43 tossed products: a full
            // first page of 40 and a second page of 3.
            for (int i = 0; i < 40; i++) held.put(1000 + i, System.currentTimeMillis());
            MyTossMainFragment.forceReload = true;
            // Leaving for home and coming back, with forceReload set again, makes the tab fetch
            // the new total.
            main.findViewById(R.id.homeBtn).performClick();
            showMyToss(40);
            scrollPastAFailedPage(() -> scrollToEnd(list));
            await(() -> list.getAdapter().getCount() == 43);
        } finally {
            // retainAll keeps only the products in had, dropping the rest, even when a wait above
            // fails.
            ShopDesk.products(server).retainAll(had);
        }
    }

    @Test
    public void untossThatFailsPutsTheRowBack() throws Exception {
        openMyToss(4);
        // With 9 already gone from the server's map, the swipe's untoss of row 0 is expected to
        // fail and the row to return.
        held.remove(9);
        int[] changes = {0}; // 4 rows hold before the swipe too: wait for the row to go and come back
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        list.delete(0);
        // One change for the row going and one for it coming back, so at least 2 before the count
        // of 4 means anything.
        await(() -> changes[0] >= 2 && list.getAdapter().getCount() == 4);
        assertEquals("그래픽 후드 티셔츠", name(0));
        assertEquals("4", tossCount());
        assertEquals(string(R.string.myToss) + "(4)", title());
    }

    @Test
    public void sortTagAndStyleFilters() throws Exception {
        // Product 12 gets a vintage style with the long second level, and a tag group with no
        // children, before sign-in, so the first answers already carry them.
        ShopDesk.restyle(server, 12, "빈티지", LONG_STYLE, "린넨 재킷");
        ShopDesk.loneTag(server, 12, "한정판");
        signIn();
        // Before the first answer the style button waits and the tag confirm filters by nothing.
        slowNetwork(() -> {
            // Built inside slowNetwork so the taps below land while the first loads are still
            // pending.
            main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            ((View) main.findViewById(R.id.homeBtn).getParent()).findViewById(R.id.tossBtn).performClick();
            View w = shown(1);
            w.findViewById(R.id.categoryBtn01).performClick();
            w.findViewById(R.id.tagBtn).performClick();
            w.findViewById(R.id.tagConfirmButton).performClick();
        });
        showMyToss(4);
        View v = myToss.getView();
        v.findViewById(R.id.lineupBtn).performClick();
        v.findViewById(R.id.lineup_radio_lowprice).performClick();
        v.findViewById(R.id.lineupConfirmButton).performClick();
        // Lowest price first puts the cotton tee at row 0 and the hoodie last, at row 3.
        await(() -> "코튼 반팔 티셔츠".equals(name(0)));
        assertEquals("그래픽 후드 티셔츠", name(3));

        v.findViewById(R.id.tagBtn).performClick();
        filterBox((ExpandableListView) v.findViewById(R.id.tagGridView), "이벤트", "신상").performClick();
        v.findViewById(R.id.tagConfirmButton).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("오버핏 무지 티셔츠", name(0));
        assertEquals(string(R.string.myToss) + "(2)", title());
        // The header counts the filtered rows (2), while the badge still counts every tossed
        // product (4).
        assertEquals("4", tossCount());
        // The tag group without a child list, left out of the pick above, is picked in its own cell.
        v.findViewById(R.id.tagBtn).performClick();
        filterBox((ExpandableListView) v.findViewById(R.id.tagGridView), "한정판", "한정판").performClick();
        v.findViewById(R.id.tagConfirmButton).performClick();
        await(() -> list.getAdapter().getCount() == 3);

        // A style replaces the tags.
        TextView style = (TextView) v.findViewById(R.id.categoryBtn01);
        style.performClick();
        ListView first = (ListView) v.findViewById(R.id.firstListView01);
        // Row 0 of the first level is the all entry, so real styles start at row 1.
        assertEquals(string(R.string.all), first.getAdapter().getItem(0));
        pick(first, "캐주얼");
        pick((ListView) v.findViewById(R.id.firstListView02), "스트릿");
        // 캐주얼 > 스트릿 narrows to the hoodie alone, and the style button then shows the second-level
        // name.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("그래픽 후드 티셔츠", name(0));
        assertEquals("스트릿", style.getText().toString());

        // Back on the tab after a toss elsewhere, the style list and buttons wait for the reload.
        style.performClick();
        // Marks the tab for reload as a toss made on another screen would, before the round trip
        // below.
        MyTossMainFragment.forceReload = true;
        slowNetwork(() -> {
            main.findViewById(R.id.homeBtn).performClick();
            ((View) main.findViewById(R.id.homeBtn).getParent()).findViewById(R.id.tossBtn).performClick();
            shown(1);
            pick(first, "캐주얼");
            style.performClick();
            v.findViewById(R.id.categoryBtn02).performClick();
            style.performClick();
        });
        // Once the reload answers, all 4 tossed rows show again.
        await(() -> list.getAdapter().getCount() == 4);

        // A second level whose name the button shows shortened still opens its third level.
        style.performClick();
        pick(first, "빈티지");
        pick((ListView) v.findViewById(R.id.firstListView02), LONG_STYLE);
        await(() -> list.getAdapter().getCount() == 1);
        style.setText(SHORTENED); // as a phone shows it: Robolectric's text measure never cuts
        v.findViewById(R.id.categoryBtn02).performClick();
        // The third-level panel opens even though the button's text no longer matches the full
        // name.
        assertEquals(View.VISIBLE, v.findViewById(R.id.secondCategoryContainer).getVisibility());
    }

    /** Taps the row of a category picker that shows the given name. */
    static void pick(ListView list, String item) {
        // Items are compared as strings against each row's adapter item; the matching row is built
        // fresh and clicked, and the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @Test
    public void rowCartAndOrderButtonsOpenTheirScreens() throws Exception {
        openMyToss(4);
        // Tapping row 1 puts the product detail on top of tab 1's stack; back returns to the list.
        list.performItemClick(null, 1, 0);
        top(1, ProductDetailFragment.class);
        main.onBackPressed();

        // The order check button sits in the header and is found by its label.
        byText(top(1, MyTossMainFragment.class).getHeader(), "주문확인").performClick();
        top(1, OrderListFragment.class);
        main.onBackPressed();

        top(1, MyTossMainFragment.class).getView().findViewById(R.id.confirmButton).performClick();
        View cart = top(1, CartListFragment.class).getView();
        // The cart's chained loads end here, not in the next test, whose new sign-in would make them answer 401.
        await(() -> ((ListView) cart.findViewById(R.id.listView)).getAdapter().getCount() > 0);
    }

    @Test
    public void emptyListShowsItsStateAndNoCart() throws Exception {
        // Cleared before the tab opens, so the first load already answers with no rows.
        held.clear();
        openMyToss(0);
        View v = myToss.getView();
        await(() -> v.findViewById(R.id.emptyContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.totalContainer).getVisibility());
        assertEquals("0", tossCount());

        v.findViewById(R.id.confirmButton).performClick();
        assertEquals(string(R.string.no_toss_items), toast());
        // The empty-cart tap only toasts; My TOSS is still on top of tab 1.
        assertTrue(main.getTabAdapter().peek(1) == myToss);

        // The empty state's button opens the product list on this same tab, whose grid then loads.
        v.findViewById(R.id.productListbtn).performClick();
        View products = top(1, ProductListFragment.class).getView();
        await(() -> ((RecyclerView) products.findViewById(R.id.gridView)).getAdapter().getItemCount() > 0);
    }
}
