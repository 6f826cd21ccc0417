package kr.co.galdario.toss.views.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

import org.junit.Test;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.TreeModel;
import kr.co.galdario.toss.server.ShopDesk;
import kr.co.galdario.toss.views.cells.ProductCell;

public class ProductJobsTest extends ShopTest {

    private ProductCell cell(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(position));
        grid.getAdapter().bindViewHolder(holder, position);
        return (ProductCell) holder.itemView;
    }

    private String name(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.nameTextView)).getText().toString();
    }

    @Test
    public void browseSortAndOpenDetail() throws Exception {
        startMain();
        // Before the first answer the style button waits and the tag confirm filters by nothing.
        slowNetwork(() -> {
            main.parseAppLink("tosslink://Products/{\"baseMalls\":[\"모노룸\"]}");
            View w = shown(0);
            w.findViewById(R.id.categoryBtn01).performClick();
            w.findViewById(R.id.tagBtn).performClick();
            w.findViewById(R.id.tagConfirmButton).performClick();
        });
        grid(top(0, ProductListFragment.class).getView(), R.id.gridView, 4);

        main.parseAppLink("tosslink://Products/{\"baseMalls\":[\"모노룸\"]}");
        ProductListFragment list = top(0, ProductListFragment.class);
        View v = list.getView();
        RecyclerView grid = grid(v, R.id.gridView, 4);

        v.findViewById(R.id.lineupBtn).performClick();
        v.findViewById(R.id.lineup_radio_lowprice).performClick();
        v.findViewById(R.id.lineupConfirmButton).performClick();
        // Newest first had 와이드 슬랙스 second; the lowest prices put 옥스포드 셔츠 there.
        await(() -> "옥스포드 셔츠".equals(name(grid, 1)));
        assertEquals("오버핏 무지 티셔츠", name(grid, 0));
        assertEquals("와이드 슬랙스", name(grid, 2));
        // A cell lists the product's styles, then the second level of its tags and event keywords.
        assertEquals("#미니멀 #모노톤 #면 #신상", ((TextView) cell(grid, 0).findViewById(R.id.categoryTextView)).getText().toString());

        cell(grid, 0).performClick();
        ProductDetailFragment detail = top(0, ProductDetailFragment.class);
        await(() -> byText(detail.getView(), "오버핏 무지 티셔츠") != null);
        assertTrue(byText(detail.getView(), "19,000" + string(R.string.won)) != null);

        // The product's mall, from the cell's mall button.
        detail.getView().findViewById(R.id.mallDetailBtn).performClick();
        MallDetailFragment mall = top(0, MallDetailFragment.class);
        await(() -> "모노룸".equals(((TextView) mall.getView().findViewById(R.id.nameTextView)).getText().toString()));

        // A next page that fails is asked for again by the next scroll: 모노룸 holds 54 products here, 50 a page.
        List<JsonObject> had = copies(1, 50);
        try {
            RecyclerView more = grid(products("모노룸", 50), R.id.gridView, 50);
            scrollPastAFailedPage(() -> scrollToEnd(more));
            grid(more, R.id.gridView, 54);
        } finally {
            ShopDesk.products(server).retainAll(had);
        }
    }

    @Test
    public void styleThenTagFilters() throws Exception {
        startMain();
        main.parseAppLink("tosslink://Products/{\"baseMalls\":[\"모노룸\"]}");
        View v = top(0, ProductListFragment.class).getView();
        RecyclerView grid = grid(v, R.id.gridView, 4);
        TextView style = (TextView) v.findViewById(R.id.categoryBtn01), info = (TextView) v.findViewById(R.id.topInfoTextView);

        // Styles come from the first response's counts: 미니멀 > 오피스룩 holds two of the mall's products.
        style.performClick();
        MyTossJobsTest.pick((ListView) v.findViewById(R.id.firstListView01), "미니멀");
        MyTossJobsTest.pick((ListView) v.findViewById(R.id.firstListView02), "오피스룩");
        await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("와이드 슬랙스", name(grid, 0));
        assertEquals("오피스룩", style.getText().toString());
        assertEquals("미니멀 > 오피스룩", info.getText().toString());
        // The seeded styles have no third level.
        v.findViewById(R.id.categoryBtn02).performClick();
        assertEquals("상세분류가 존재하지 않습니다.", info.getText().toString());

        // Tags and keywords of the narrowed result, under their headers; picks join the style as alternatives.
        v.findViewById(R.id.tagBtn).performClick();
        ExpandableListView tags = (ExpandableListView) v.findViewById(R.id.tagGridView);
        ExpandableListAdapter groups = tags.getExpandableListAdapter();
        assertEquals("DETAILS", ((TreeModel) groups.getGroup(0)).getText());
        assertEquals("소재", ((TreeModel) groups.getGroup(1)).getText());
        assertEquals("KEYWORDS", ((TreeModel) groups.getGroup(2)).getText());
        // 면 is the group's only tag here, so the pick stands for the whole group: 가죽 comes too.
        MyTossJobsTest.filterBox(tags, "소재", "면").performClick();
        v.findViewById(R.id.tagConfirmButton).performClick();
        await(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("오버핏 무지 티셔츠", name(grid, 0));
        assertEquals("미니멀 > 오피스룩  + 소재", info.getText().toString());

        // A second level whose name the button shows shortened still opens its third level.
        ShopDesk.restyle(server, 17, "빈티지", LONG_STYLE, "린넨 재킷");
        View w = products("린넨하우스", 2);
        TextView shortened = (TextView) w.findViewById(R.id.categoryBtn01);
        shortened.performClick();
        MyTossJobsTest.pick((ListView) w.findViewById(R.id.firstListView01), "빈티지");
        MyTossJobsTest.pick((ListView) w.findViewById(R.id.firstListView02), LONG_STYLE);
        grid(w, R.id.gridView, 1);
        shortened.setText(SHORTENED); // as a phone shows it: Robolectric's text measure never cuts
        w.findViewById(R.id.categoryBtn02).performClick();
        assertEquals(View.VISIBLE, w.findViewById(R.id.secondCategoryContainer).getVisibility());

        // Answers without tag counts still list, and filter by event keywords.
        JsonArray tagTree = ShopDesk.tagTree(server, null);
        try {
            w = products("모노룸", 4);
            w.findViewById(R.id.tagBtn).performClick();
            MyTossJobsTest.filterBox((ExpandableListView) w.findViewById(R.id.tagGridView), "이벤트", "신상").performClick();
            w.findViewById(R.id.tagConfirmButton).performClick();
            grid(w, R.id.gridView, 1);
        } finally {
            ShopDesk.tagTree(server, tagTree);
        }

        // A tag group without a child list stays out of other picks and is picked in its own cell.
        ShopDesk.loneTag(server, 15, "한정판");
        w = products("블랙라벨", 2);
        ExpandableListView lone = (ExpandableListView) w.findViewById(R.id.tagGridView);
        w.findViewById(R.id.tagBtn).performClick();
        MyTossJobsTest.filterBox(lone, "소재", "가죽").performClick();
        w.findViewById(R.id.tagConfirmButton).performClick();
        RecyclerView narrowed = grid(w, R.id.gridView, 1);
        assertEquals("더비 구두", name(narrowed, 0));
        w.findViewById(R.id.tagBtn).performClick();
        MyTossJobsTest.filterBox(lone, "소재", "가죽").performClick();
        MyTossJobsTest.filterBox(lone, "한정판", "한정판").performClick();
        w.findViewById(R.id.tagConfirmButton).performClick();
        await(() -> "울 슬랙스".equals(name(narrowed, 0)));
    }

    /** A mall's product list, once it holds the given number of products. */
    private View products(String mall, int count) throws Exception {
        main.parseAppLink("tosslink://Products/{\"baseMalls\":[\"" + mall + "\"]}");
        View v = top(0, ProductListFragment.class).getView();
        grid(v, R.id.gridView, count);
        return v;
    }

    @Test
    public void tossAndUntossAProduct() throws Exception {
        startMain();
        assertEquals("4", tossCount());
        main.parseAppLink("tosslink://Product/{\"id\":3}");
        ProductDetailFragment detail = top(0, ProductDetailFragment.class);
        await(() -> byText(detail.getView(), "와이드 슬랙스") != null);
        View toss = detail.getView().findViewById(R.id.tossBtn);
        Set<Integer> held = ShopDesk.tossed(server, EMAIL);

        toss.performClick();
        await(() -> held.contains(3) && "5".equals(tossCount()));

        toss.performClick();
        await(() -> !held.contains(3) && "4".equals(tossCount()));
        assertEquals(string(R.string.toss_cancel), toast());
    }

    @Test
    public void tossWithAnExpiredSessionSendsToLogin() throws Exception {
        startMain();
        main.parseAppLink("tosslink://Product/{\"id\":3}");
        ProductDetailFragment detail = top(0, ProductDetailFragment.class);
        await(() -> byText(detail.getView(), "와이드 슬랙스") != null);
        kr.co.galdario.toss.api.ApiManager.getInstance().setUserInfo(EMAIL, PASSWORD, "expired");
        detail.getView().findViewById(R.id.tossBtn).performClick();
        await(() -> main.isFinishing());
        assertEquals(kr.co.galdario.toss.views.AccountActivity_.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShopDesk.tossed(server, EMAIL).contains(3));
    }
}
