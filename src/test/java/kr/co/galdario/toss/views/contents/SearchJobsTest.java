/*
 * Robolectric tests of the search tab's product and mall pages, of the filter screen started
 * straight from an intent, and of the category search view. The product page tests cover sort,
 * style levels, tags, the reset done by pressing the product tab button again, and paging after a
 * failed page. The mall page tests cover switching the flipper, text search, sort and demographic
 * tags. The filter screen tests fill FilterActivity_ with facets from a real counted API answer,
 * confirm it, and read back the FilterParams it returns. The category search tests build the view
 * against the shared ApiManager and first wait for its 10 hot-category cells.
 */
package kr.co.galdario.toss.views.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ian.and.lib.base.RecyclerViewAdapterBase;
import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.MallsResponse;
import kr.co.galdario.toss.api.response.ProductsResponse;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.server.ShopDesk;
import kr.co.galdario.toss.views.FilterActivity;
import kr.co.galdario.toss.views.FilterActivity_;
import kr.co.galdario.toss.views.MainActivity_;
import kr.co.galdario.toss.views.cells.BaseGridItemCell;
import kr.co.galdario.toss.views.etc.CategorySearchView;
import kr.co.galdario.toss.views.etc.CategorySearchView_;

public class SearchJobsTest extends ShopTest {
    /**
     * v and products are set again by each showSearch and always belong to the fragment on top of
     * tab 2.
     */
    private View v;
    private RecyclerView products;

    /** The search tab from its tab button, once its product grid is filled. */
    private void openSearch() throws Exception {
        startMain();
        showSearch();
    }

    private void showSearch() throws Exception {
        ((View) main.findViewById(R.id.homeBtn).getParent()).findViewById(R.id.searchBtn).performClick();
        v = top(2, SearchMainFragment.class).getView();
        products = (RecyclerView) v.findViewById(R.id.pGridView);
        // The grid being non-empty is taken as the first page having arrived.
        await(() -> products.getAdapter().getItemCount() > 0);
    }

    @SuppressWarnings("unchecked")
    private String product(int position) {
        // Unchecked cast: the grid's adapter is taken as a RecyclerViewAdapterBase over Product so
        // a row's product can be read without building its cell.
        return ((RecyclerViewAdapterBase<View, Product>) products.getAdapter()).getItem(position).getProductName();
    }

    private ListView malls() {
        return (ListView) v.findViewById(R.id.mallListView);
    }

    @Test
    public void productsSortStyleAndReset() throws Exception {
        // Product 20 gets the long second-level style and product 15 a childless tag group before
        // sign-in, so the first answer lists both.
        ShopDesk.restyle(server, 20, "빈티지", LONG_STYLE, "린넨 재킷");
        ShopDesk.loneTag(server, 15, "한정판");
        signIn();
        // Before the first answer the style button waits and the tag confirm filters by nothing.
        slowNetwork(() -> {
            // Rebuilt inside slowNetwork so the style, tag and confirm taps land before the first
            // answer.
            main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            ((View) main.findViewById(R.id.homeBtn).getParent()).findViewById(R.id.searchBtn).performClick();
            View w = shown(2);
            w.findViewById(R.id.pCategoryBtn01).performClick();
            w.findViewById(R.id.pTagBtn).performClick();
            w.findViewById(R.id.pTagConfirmButton).performClick();
        });
        showSearch();
        // The unfiltered count; the resets below wait to get back to it, and paging waits for it
        // plus 40.
        int all = products.getAdapter().getItemCount();
        assertEquals("그래픽 후드 티셔츠", product(0));

        v.findViewById(R.id.pLineupBtn).performClick();
        // Highest price first puts 더비 구두 at row 0.
        v.findViewById(R.id.p_lineup_radio_highprice).performClick();
        v.findViewById(R.id.pLineupConfirmButton).performClick();
        await(() -> "더비 구두".equals(product(0)));

        v.findViewById(R.id.pCategoryBtn01).performClick();
        MyTossJobsTest.pick((ListView) v.findViewById(R.id.pFirstListView01), "빈티지");
        MyTossJobsTest.pick((ListView) v.findViewById(R.id.pFirstListView02), "레트로");
        // 빈티지 > 레트로 holds 4 products, led by the backpack.
        await(() -> products.getAdapter().getItemCount() == 4);
        assertEquals("빈티지 가죽 백팩", product(0));

        // A second level whose name the button shows shortened still opens its third level.
        TextView shortened = (TextView) v.findViewById(R.id.pCategoryBtn01);
        shortened.performClick();
        MyTossJobsTest.pick((ListView) v.findViewById(R.id.pFirstListView01), "빈티지");
        MyTossJobsTest.pick((ListView) v.findViewById(R.id.pFirstListView02), LONG_STYLE);
        // Only product 20 carries LONG_STYLE, so 1 row.
        await(() -> products.getAdapter().getItemCount() == 1);
        shortened.setText(SHORTENED); // as a phone shows it: Robolectric's text measure never cuts
        v.findViewById(R.id.pCategoryBtn02).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.pSecondCategoryContainer).getVisibility());

        // The product tab button, pressed again, clears the filters.
        v.findViewById(R.id.productSearchButton).performClick();
        // Pressing the active tab button again drops the style, and the grid returns to the
        // unfiltered count.
        await(() -> products.getAdapter().getItemCount() == all);
        // The style button's label falls back to its default text.
        assertEquals(string(R.string.showStyle), ((TextView) v.findViewById(R.id.pCategoryBtn01)).getText().toString());

        // Tags and event keywords are cleared as well.
        v.findViewById(R.id.pTagBtn).performClick();
        ExpandableListView tags = (ExpandableListView) v.findViewById(R.id.pTagGridView);
        MyTossJobsTest.filterBox(tags, "소재", "가죽").performClick();
        MyTossJobsTest.filterBox(tags, "이벤트", "무료배송").performClick();
        v.findViewById(R.id.pTagConfirmButton).performClick();
        // A material tag and an event keyword together give 6 rows.
        await(() -> products.getAdapter().getItemCount() == 6);
        v.findViewById(R.id.productSearchButton).performClick();
        await(() -> products.getAdapter().getItemCount() == all);

        // The tag group without a child list, left out of the picks above, is picked in its own cell.
        v.findViewById(R.id.pTagBtn).performClick();
        // The childless group shows its own name as its only cell, and picking it leaves just 울
        // 슬랙스.
        MyTossJobsTest.filterBox(tags, "한정판", "한정판").performClick();
        v.findViewById(R.id.pTagConfirmButton).performClick();
        await(() -> products.getAdapter().getItemCount() == 1);
        assertEquals("울 슬랙스", product(0));

        // A next page that fails is asked for again by the next scroll: 40 more products here, 50 a page.
        List<JsonObject> had = copies(1, 40);
        try {
            v.findViewById(R.id.productSearchButton).performClick();
            // The reset loads a first page of 50, leaving the 40 copies and the rest for later
            // pages.
            await(() -> products.getAdapter().getItemCount() == 50);
            scrollPastAFailedPage(() -> scrollToEnd(products));
            await(() -> products.getAdapter().getItemCount() == all + 40);
        } finally {
            // retainAll keeps only the products in had, dropping the rest, even when a wait above
            // fails.
            ShopDesk.products(server).retainAll(had);
        }
    }

    @Test
    public void switchToMallsSearchSortAndReset() throws Exception {
        openSearch();
        // Child 0 of the flipper is the product page and child 1 the mall page.
        ViewFlipper flipper = (ViewFlipper) v.findViewById(R.id.container);
        TextView mallTab = (TextView) v.findViewById(R.id.mallSearchButton);
        mallTab.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        // The active tab is drawn with white text and the other with the color parsed below.
        assertEquals(Color.WHITE, mallTab.getCurrentTextColor());
        assertEquals(Color.parseColor("#AB3538"), ((TextView) v.findViewById(R.id.productSearchButton)).getCurrentTextColor());
        // The mall page loads on first showing, with 10 rows.
        await(() -> malls().getAdapter().getCount() == 10);

        ((EditText) v.findViewById(R.id.searchField)).setText("린넨");
        // 린넨 matches one mall by name.
        v.findViewById(R.id.searchBtn).performClick();
        await(() -> malls().getAdapter().getCount() == 1);
        assertEquals("린넨하우스", ((Mall) malls().getAdapter().getItem(0)).getMallName());

        // The mall tab button, pressed again, clears the search.
        mallTab.performClick();
        // Pressing the active mall tab again empties the field as well as reloading all 10.
        assertEquals("", ((EditText) v.findViewById(R.id.searchField)).getText().toString());
        await(() -> malls().getAdapter().getCount() == 10);

        v.findViewById(R.id.lineupBtn).performClick();
        v.findViewById(R.id.lineup_radio_hot).performClick();
        v.findViewById(R.id.lineupConfirmButton).performClick();
        // Sorting by hot puts 모노룸 first.
        await(() -> "모노룸".equals(((Mall) malls().getAdapter().getItem(0)).getMallName()));

        v.findViewById(R.id.tagBtn).performClick();
        // The demographics group's title comes from a string resource; 40대 narrows to 2 malls.
        MyTossJobsTest.filterBox((ExpandableListView) v.findViewById(R.id.tagGridView), string(R.string.filterMenu_demographics), "40대").performClick();
        v.findViewById(R.id.tagConfirmButton).performClick();
        await(() -> malls().getAdapter().getCount() == 2);
        // The panel, opened and closed without confirming, keeps the confirmed tags for a new sort.
        v.findViewById(R.id.tagBtn).performClick();
        v.findViewById(R.id.tagBtn).performClick();
        v.findViewById(R.id.lineupBtn).performClick();
        v.findViewById(R.id.lineup_radio_highprice).performClick();
        v.findViewById(R.id.lineupConfirmButton).performClick();
        // The new sort still answers with the 2 tag-filtered malls, now 린넨하우스 first.
        await(() -> "린넨하우스".equals(((Mall) malls().getAdapter().getItem(0)).getMallName()));
        assertEquals(2, malls().getAdapter().getCount());
        mallTab.performClick();
        await(() -> malls().getAdapter().getCount() == 10);

        v.findViewById(R.id.productSearchButton).performClick();
        // The product tab button flips back to child 0.
        assertEquals(0, flipper.getDisplayedChild());
    }

    // ---- the filter screen, built from its extras as a list screen would ----

    private static QueryBuilder counted() {
        // count=true asks the list endpoints to send facet counts, which the filter screen takes
        // as its groups.
        QueryBuilder q = new QueryBuilder();
        q.setRawParam("count", "true");
        return q;
    }

    private static FilterParams result(FilterActivity filter) {
        ShadowActivity shadow = shadowOf(filter);
        assertTrue(filter.isFinishing());
        // The screen finishes with code 1, which is Activity.RESULT_FIRST_USER rather than
        // RESULT_OK (-1), and its picks in the params extra.
        assertEquals(1, shadow.getResultCode());
        return (FilterParams) shadow.getResultIntent().getSerializableExtra("params");
    }

    @Test
    public void filterScreenReturnsSortAndCategories() throws Exception {
        signIn();
        // call turns the callback API into a returned answer; these counts become the category
        // groups.
        ProductsResponse facets = call(r -> ApiManager.getInstance().getProducts(counted(), r));
        Category summer = new Category(); // a category without a children list
        summer.setName("여름");
        summer.setCount(1);
        // Added after the real counts, so the screen also gets a group it must show as a single
        // cell.
        facets.getCategoryCounts().add(summer);
        Intent intent = FilterActivity_.intent(RuntimeEnvironment.getApplication()).categories(facets.getCategoryCounts())
                .filterParams(new FilterParams()).screenName(FilterActivity.ScreenName.ProductFilter).get();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity_.class, intent).setup().get();
        ExpandableListView groups = (ExpandableListView) filter.findViewById(R.id.expandableGridView);

        filter.findViewById(R.id.radio_lowprice).performClick();
        MyTossJobsTest.filterBox(groups, "의류", "상의").performClick();
        MyTossJobsTest.filterBox(groups, "가방", "백팩").performClick();
        // The last unchecked child of a group stands for the whole group.
        MyTossJobsTest.filterBox(groups, "의류", "하의").performClick();
        MyTossJobsTest.filterBox(groups, "여름", "여름").performClick();
        filter.findViewById(R.id.confirmButton).performClick();

        FilterParams params = result(filter);
        assertEquals(FilterParams.SortType.LowPrice, params.getSortType());
        // Worked through the picks: 의류 has 상의 and 하의 both checked, so it collapses to its group
        // name; 가방 has only 백팩, which stays; childless 여름 gives itself.
        assertEquals(new HashSet<>(Arrays.asList("의류", "백팩", "여름")), new HashSet<>(params.getCategories()));
    }

    @Test
    public void mallFilterSplitsPicksIntoDemographicsAndKeywords() throws Exception {
        MallsResponse facets = call(r -> ApiManager.getInstance().getMalls(counted(), r));
        FilterParams start = new FilterParams();
        start.setSortType(FilterParams.SortType.NameAsc);
        // Starts with NameAsc and keyword 빈티지 picked, to check the screen shows incoming picks.
        start.getKeywords().add("빈티지");
        Intent intent = FilterActivity_.intent(RuntimeEnvironment.getApplication()).isMallSearch(true)
                .demographics(facets.getDemographicsCounts()).keywords(facets.getKeywordsCounts())
                .filterParams(start).screenName(FilterActivity.ScreenName.MallFilter).get();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity_.class, intent).setup().get();
        ExpandableListView groups = (ExpandableListView) filter.findViewById(R.id.expandableGridView);
        assertTrue(((RadioButton) filter.findViewById(R.id.radio_name_asc)).isChecked());
        // The screen reflects the incoming params: the name-ascending radio is checked and group 1
        // is already open.
        assertTrue(groups.isGroupExpanded(1));

        filter.findViewById(R.id.radio_hot).performClick();
        MyTossJobsTest.filterBox(groups, filter.getString(R.string.filterMenu_demographics), "20대").performClick();
        // Tapping the preset 빈티지 unchecks it, so with 미니멀 added the keywords end as just 미니멀.
        MyTossJobsTest.filterBox(groups, filter.getString(R.string.filterMenu_keyword), "빈티지").performClick();
        MyTossJobsTest.filterBox(groups, filter.getString(R.string.filterMenu_keyword), "미니멀").performClick();
        filter.findViewById(R.id.confirmButton).performClick();

        FilterParams params = result(filter);
        assertEquals(FilterParams.SortType.Hot, params.getSortType());
        // Demographic and keyword picks come back in separate lists, not merged.
        assertEquals(Arrays.asList("20대"), params.getDemographics());
        assertEquals(Arrays.asList("미니멀"), params.getKeywords());
    }

    // ---- the category search view ----

    private CategorySearchView categorySearch() throws Exception {
        startMain();
        CategorySearchView view = CategorySearchView_.build(main);
        // The view is built with main as its host and loads its own data through init.
        view.init(ApiManager.getInstance(), main);
        GridView grid = (GridView) view.findViewById(R.id.gridView);
        // The adapter is set only once the answer arrives, so it is checked for null before its
        // count.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        return view;
    }

    private static void query(CategorySearchView view, String keyword) {
        view.getSearchField().setText(keyword);
        view.findViewById(R.id.categorySearchBtn).performClick();
    }

    @Test
    public void categorySearchListsMatchesAndOpensProducts() throws Exception {
        CategorySearchView view = categorySearch();
        // "스" matches two categories by substring, each listed once.
        query(view, "스");
        ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        await(() -> flipper.getDisplayedChild() == 1);
        ListView results = (ListView) view.findViewById(R.id.listView);
        assertEquals(2, results.getAdapter().getCount()); // 슬랙스 and 스니커즈, once each
        assertEquals("슬랙스 4" + string(R.string.itemFound),
                ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.titleTextView)).getText().toString());

        // Tapping a result toasts its name and opens the product list on tab 0.
        results.performItemClick(null, 0, 0);
        assertEquals("슬랙스" + string(R.string.goProductList), toast());
        grid(top(0, ProductListFragment.class).getView(), R.id.gridView, 4);

        // The keyword went into the history; tapping it searches again.
        assertTrue(view.onBackPressed());
        // The newest history entry is the first child; it shows the keyword, and tapping it
        // searches again.
        View entry = ((ViewGroup) view.findViewById(R.id.historyContainer)).getChildAt(0);
        assertTrue(byText(entry, "스") != null);
        entry.performClick();
        await(() -> flipper.getDisplayedChild() == 1);

        // A new search from the results page leaves the list in step with its rows: none, or the one opened.
        query(view, "없는분류");
        await(() -> string(R.string.noSearchResult).equals(toast()));
        assertEquals(0, results.getCount());
        query(view, "셔츠");
        await(() -> ("셔츠" + string(R.string.goProductList)).equals(toast()));
        assertEquals(1, results.getCount());
    }

    @Test
    public void categorySearchExactNameAndNoMatch() throws Exception {
        CategorySearchView view = categorySearch();
        // A hot-category cell that last showed an image shows its name again when the grid rebinds it.
        GridView grid = (GridView) view.findViewById(R.id.gridView);
        // The cell is built once and then passed back as the convert view, as the grid does when
        // it rebinds.
        BaseGridItemCell cell = (BaseGridItemCell) grid.getAdapter().getView(0, null, grid);
        cell.setImage(null);
        grid.getAdapter().getView(0, cell, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.textView).getVisibility());

        // An exact single match skips the results list and opens the product list directly.
        query(view, "셔츠");
        await(() -> ("셔츠" + string(R.string.goProductList)).equals(toast()));
        grid(top(0, ProductListFragment.class).getView(), R.id.gridView, 4);

        query(view, "없는분류");
        await(() -> string(R.string.noSearchResult).equals(toast()));
        // With no match the view stays on child 0 and only toasts.
        assertEquals(0, ((ViewFlipper) view.findViewById(R.id.flipper)).getDisplayedChild());
    }
}
