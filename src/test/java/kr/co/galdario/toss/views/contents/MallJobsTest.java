/*
 * Exercises the mall list, its search, paging, sort and tag panels, subscriptions, and the mall
 * detail screen, on top of the main screen, server and wait helpers that ShopTest supplies.
 * openMalls must run first: it opens the list through a deep link and sets the malls and list
 * fields that the row helpers read through the adapter. Tests that change the server's data edit
 * the live collections from ShopDesk and put them back in a finally block. That keeps other tests
 * seeing the seeded malls and subscriptions.
 */
package kr.co.galdario.toss.views.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.server.ShopDesk;
import kr.co.galdario.toss.views.cells.MallCell;

public class MallJobsTest extends ShopTest {
    /**
     * Set by openMalls; mall, cell and search all fail with a NullPointerException before it runs.
     */
    private MallListFragment malls;
    private ListView list;

    /** The mall list as the deep link "Malls" opens it (sorted by name, hidden malls left out). */
    private void openMalls() throws Exception {
        startMain();
        main.parseAppLink("tosslink://Malls");
        // The list opens on tab 0, the tab every lookup in this class uses.
        malls = top(0, MallListFragment.class);
        list = (ListView) malls.getView().findViewById(R.id.listView);
        // Waits for the first page to arrive before any row is read.
        await(() -> list.getAdapter().getCount() > 0);
    }

    private Mall mall(int row) {
        // Rows come from the adapter and not from visible children, so they can be read without
        // layout.
        return (Mall) list.getAdapter().getItem(row);
    }

    private MallCell cell(int row) {
        // Passing no convertView builds a new cell, so its checkbox reflects the mall now in that
        // row.
        return (MallCell) list.getAdapter().getView(row, null, list);
    }

    private void search(String keyword) {
        ((EditText) malls.getView().findViewById(R.id.searchField)).setText(keyword);
        // Setting the text alone does not search; the button click sends the request.
        malls.getView().findViewById(R.id.searchBtn).performClick();
    }

    @Test
    public void browseSearchAndOpenMallProducts() throws Exception {
        openMalls();
        // The seeded data has ten listed malls, and name order puts 가죽공방 first.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("가죽공방", mall(0).getMallName());

        // A search sent while another is on its way takes its place.
        search("린넨");
        search("가죽");
        await(() -> list.getAdapter().getCount() == 1 && "가죽공방".equals(mall(0).getMallName()));

        search("린넨");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("린넨하우스", mall(0).getMallName());

        // A row click opens that mall's product list, and grid is expected to find two products.
        list.performItemClick(null, 0, 0);
        grid(top(0, ProductListFragment.class).getView(), R.id.gridView, 2);
    }

    /** With 25 malls, two pages: a page that failed to load comes on the next scroll. */
    @Test
    public void nextPageAfterAFailedOne() throws Exception {
        // all is the server's live list, and seeded keeps the original entries for the restore in
        // finally.
        List<JsonObject> all = ShopDesk.malls(server), seeded = new ArrayList<>(all);
        // Fifteen copies of the first mall with ids 100 to 114 bring the count to 25, that is one
        // page of 20 and a second page of 5.
        for (int i = 0; i < 15; i++) {
            JsonObject copy = all.get(0).deepCopy();
            copy.addProperty("id", 100 + i);
            copy.addProperty("mall_name", "모노룸 " + i);
            all.add(copy);
        }
        try {
            openMalls();
            assertEquals(20, list.getAdapter().getCount());
            scrollPastAFailedPage(() -> scrollToEnd(list));
            await(() -> list.getAdapter().getCount() == 25);
        } finally {
            // The copies differ from the seeded entries in id and name, so retainAll removes only
            // them.
            all.retainAll(seeded);
        }
    }

    @Test
    public void searchWithoutResultTellsAndReloadsAll() throws Exception {
        openMalls();
        search("없는쇼핑몰");
        // The list comes back to all ten malls, and HomeFragment's noMallSearchResult flag is left
        // set.
        await(() -> string(R.string.noSearchResult).equals(toast()) && list.getAdapter().getCount() == 10);
        assertTrue(HomeFragment.noMallSearchResult);
    }

    @Test
    public void sortTagFilterAndClosePanel() throws Exception {
        openMalls();
        View v = malls.getView();
        v.findViewById(R.id.lineupBtn).performClick();
        v.findViewById(R.id.lineup_radio_hot).performClick();
        v.findViewById(R.id.lineupConfirmButton).performClick();
        // The hot sort puts 모노룸 first.
        await(() -> "모노룸".equals(mall(0).getMallName()));

        v.findViewById(R.id.tagBtn).performClick();
        ExpandableListView tags = (ExpandableListView) v.findViewById(R.id.tagGridView);
        // Expands the first tag group so that its child tags, such as 40대, are shown.
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        await(() -> byText(tags, "40대") != null);
        byText(tags, "40대").performClick();
        v.findViewById(R.id.tagConfirmButton).performClick();
        // Only two malls carry the 40대 tag.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(new HashSet<>(Arrays.asList("린넨하우스", "가죽공방")),
                new HashSet<>(Arrays.asList(mall(0).getMallName(), mall(1).getMallName())));

        // Back closes an open panel and keeps the list screen.
        v.findViewById(R.id.lineupBtn).performClick();
        // isMallList turns false while a panel is open; Back closes the panel without leaving the
        // fragment.
        assertFalse(malls.isMallList());
        main.onBackPressed();
        assertTrue(malls.isMallList());
        assertEquals(View.VISIBLE, v.findViewById(R.id.mallListContainer).getVisibility());
        assertTrue(main.getTabAdapter().peek(0) == malls);

        // The tag panel left with Back keeps the confirmed tags for the next sort.
        v.findViewById(R.id.tagBtn).performClick();
        // 30대 is picked but the panel is left with Back, so the next sort still filters by 40대
        // alone, as both the count and the title show.
        await(() -> byText(tags, "30대") != null);
        byText(tags, "30대").performClick();
        main.onBackPressed();
        v.findViewById(R.id.lineupBtn).performClick();
        v.findViewById(R.id.lineup_radio_count).performClick();
        v.findViewById(R.id.lineupConfirmButton).performClick();
        await(() -> "린넨하우스".equals(mall(0).getMallName()));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(string(R.string.mallListTitle) + " + 40대", ((TextView) v.findViewById(R.id.topInfoTextView)).getText().toString());
    }

    @Test
    public void subscribeAndUnsubscribeFromTheList() throws Exception {
        openMalls();
        // held is the server's live set of subscribed mall ids for EMAIL, so changes show up in it
        // directly.
        Set<Integer> held = ShopDesk.myMalls(server, EMAIL);
        MallCell first = cell(0);
        int id = mall(0).getId();
        assertFalse(first.checkBox.isChecked());

        first.checkBox.performClick();
        await(() -> held.contains(id) && toast() != null && toast().endsWith(string(R.string.myMallSelected)));
        // The toast starts with the new subscription count, for example "1" plus the message when
        // this is the only mall held.
        assertEquals(held.size() + string(R.string.myMallSelected), toast());
        assertTrue(first.checkBox.isChecked());

        first.checkBox.performClick();
        await(() -> !held.contains(id) && string(R.string.unsubscribe).equals(toast()));
        assertFalse(first.checkBox.isChecked());
    }

    @Test
    public void subscribePastTheLimitIsRefusedAndRolledBack() throws Exception {
        openMalls();
        Set<Integer> held = ShopDesk.myMalls(server, EMAIL);
        Set<Integer> before = new HashSet<>(held);
        int id = mall(0).getId();
        // Fills held with other ids up to ten, skipping the first row's id, so the server refuses
        // one more.
        for (int i = 1; held.size() < 10; i++) if (i != id) held.add(i);
        try {
            MallCell first = cell(0);
            first.checkBox.performClick();
            await(() -> string(R.string.mymall_max).equals(toast()));
            assertFalse(first.checkBox.isChecked());
            assertFalse(held.contains(id));

            // Rebound to a subscribed mall before the refusal comes, the row keeps that mall checked.
            first.checkBox.performClick();
            // Rebinding the same cell to row 1 before the refusal arrives checks that the rollback
            // does not uncheck the mall now shown.
            list.getAdapter().getView(1, first, list);
            await(() -> string(R.string.mymall_max).equals(toast()));
            assertTrue(first.checkBox.isChecked() && mall(1).getSubscribed());
            assertFalse(mall(0).getSubscribed());
        } finally {
            // Removes the filler ids and keeps the subscriptions held before the test.
            held.retainAll(before);
        }
    }

    @Test
    public void mallDetailShowsInfoSubscribesAndListsProducts() throws Exception {
        openMalls();
        search("린넨");
        await(() -> list.getAdapter().getCount() == 1);
        // The title of a row opens the detail screen, not the product list.
        cell(0).titleTextView.performClick();
        MallDetailFragment detail = top(0, MallDetailFragment.class);
        View v = detail.getView();
        await(() -> "린넨하우스".equals(((TextView) v.findViewById(R.id.nameTextView)).getText().toString()));
        assertTrue(((TextView) v.findViewById(R.id.summaryTextView)).getText().toString().startsWith("린넨하우스"));

        Set<Integer> held = ShopDesk.myMalls(server, EMAIL);
        detail.mymallCheckBox.performClick();
        // 린넨하우스 has id 6, the same id the deep link below opens.
        await(() -> held.contains(6) && String.valueOf(toast()).endsWith(string(R.string.myMallSelected)));
        detail.mymallCheckBox.performClick();
        await(() -> !held.contains(6) && string(R.string.unsubscribe).equals(toast()));

        v.findViewById(R.id.productListBtn).performClick();
        grid(top(0, ProductListFragment.class).getView(), R.id.gridView, 2);

        // Until the mall has loaded, its product list button waits.
        slowNetwork(() -> {
            main.parseAppLink("tosslink://Mall/{\"id\":6}");
            shown(0).findViewById(R.id.productListBtn).performClick();
            assertTrue(main.getTabAdapter().peek(0) instanceof MallDetailFragment);
        });
        // The detail screen then finishes loading its mall's name.
        View w = top(0, MallDetailFragment.class).getView();
        await(() -> "린넨하우스".equals(((TextView) w.findViewById(R.id.nameTextView)).getText().toString()));
    }
}
