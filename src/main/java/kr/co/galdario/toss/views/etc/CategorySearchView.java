/*
 * Category search panel built on a ViewFlipper. Page 0 shows a grid of up to ten top-scored
 * categories, and page 1 lists the categories that match a typed keyword. init must be called
 * first: it supplies the ApiManager and the TossNavigationActivity used for toasts and for pushing
 * ProductListFragment screens, and it starts the hot-category load. A search records the keyword
 * in history and queries the categories API. buildItems then filters the returned tree into
 * searchResult, and the view either opens a product list for a single match or flips to the result
 * list. The two lists are shared with their adapters and are refilled in place, each change
 * followed by notifyDataSetChanged.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ian.and.lib.IanStringUtil;
import ian.and.lib.base.BaseItemAdapter;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.CategoriesResponse;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.utils.views.HeaderGridView;
import kr.co.galdario.toss.views.cells.BaseGridItemCell;
import kr.co.galdario.toss.views.cells.BaseGridItemCell_;
import kr.co.galdario.toss.views.cells.CategorytSearchResultCell;
import kr.co.galdario.toss.views.cells.CategorytSearchResultCell_;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.part_category_search)
public class CategorySearchView extends LinearLayout {
    @ViewById(R.id.categorySearchField) EditText searchField;
    @ViewById(R.id.gridView) HeaderGridView hotCategoryGridView;
    @ViewById(R.id.listView) ListView searchResultListView;
    @ViewById(R.id.flipper) ViewFlipper flipper;

    /**
     * The same list objects are passed to the adapters below. Afterwards they are only cleared and
     * refilled, never reassigned.
     */
    List<Category> hotCategories = new ArrayList();
    List<Category> searchResult = new ArrayList();

    HotCategoryAdapter hotCategoryAdapter = new HotCategoryAdapter(hotCategories);
    CategorySearchResultAdapter categorySearchResultAdapter = new CategorySearchResultAdapter(searchResult);

    @SystemService
    InputMethodManager imm;

    @ViewById(R.id.searchHistoryView)SearchHistoryView searchHistoryView;

    /**
     * Both stay null until init runs. search, categoryLoad and moveToProductList all dereference
     * them.
     */
    ApiManager api;
    TossNavigationActivity parent;

    public CategorySearchView(Context context) {
        super(context);
    }

    public CategorySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategorySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText getSearchField(){
        return this.searchField;
    }

    @Click(R.id.categorySearchBtn)
    @EditorAction(R.id.categorySearchField)
    public void onSearchFieldEnter() {
        // The keyword is trimmed here. A field holding only spaces therefore sends no analytics
        // event, and search("") flips back to page 0.
        String keyword = searchField.getText().toString().trim();
        if (IanStringUtil.isEmpty(keyword) == false) {
            GA.event(GAEventCategory.CategorySearch, GAEventAction.Search, keyword);
        }
        // The keyboard is hidden before the request starts, whether or not the keyword is empty.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        search(keyword);
    }

    public void reset() {
        // Clearing the text and searching "" returns the flipper to page 0 without any request.
        searchField.setText("");
        search("");
    }

    public void search(final String keyword) {
        // An empty keyword only shows page 0 and sends nothing. The keyword must be non-null,
        // since its length is read directly.
        if (keyword.length() == 0) {
            flipper.setDisplayedChild(0);
        } else {
            // The keyword goes into history before the request, so it is kept even if the request
            // fails or finds nothing.
            searchHistoryView.addKeyword(keyword);
            QueryBuilder queryBuilder = new QueryBuilder();
            // Matches the keyword against category names and child category names. A single
            // request is sent with pagination arguments 1000 and 1, and no further page is
            // fetched.
            queryBuilder.setQueryString(keyword, new String[]{"name.ngram","children.name.ngram"});
            queryBuilder.setPagination(1000, 1);
            api.getCategories(queryBuilder, new ApiResponse<CategoriesResponse>() {
                @Override
                public void onSuccess(CategoriesResponse result) {
                    // Cleared first so old results never mix with new ones.
                    searchResult.clear();
                    // With no hits, the visible list is emptied and a toast is shown. The flipper
                    // stays on whatever page it was on.
                    if (result.getTotal() == 0) {
                        categorySearchResultAdapter.notifyDataSetChanged();
                        Toast.makeText(parent, getContext().getString(R.string.noSearchResult), Toast.LENGTH_SHORT).show();
                    } else {
                        // Splits on single spaces and drops blank pieces. For example, "red
                        // shoes" splits to ["red", "", "shoes"], and ["red", "shoes"] is kept.
                        String[] keywordsAry = keyword.trim().split(" ");
                        List<String> keywords = new ArrayList<>();
                        for (String key : keywordsAry) {
                            if (key.trim().length() != 0) {
                                keywords.add(key);
                            }
                        }
                        // The return value is ignored. The branch below depends only on how many
                        // categories ended up in searchResult.
                        buildItems(keyword, keywords, result.getCategories());
                        // One match, whether an exact name hit or the only partial hit, goes
                        // straight to its product list instead of a one-row list. Zero matches
                        // after filtering fall to the else branch and show an empty page 1.
                        if (searchResult.size() == 1) {
                            categorySearchResultAdapter.notifyDataSetChanged();
                            String categoryName = searchResult.get(0).getName();
                            moveToProductList(categoryName);
                        } else {
                            categorySearchResultAdapter.notifyDataSetChanged();
                            flipper.setDisplayedChild(1);
                        }
                    }
                }

                @Override
                public void onError(ApiError error) {
                    // A network failure only shows a toast and logs. Results and the flipper page
                    // are left unchanged.
                    Toast.makeText(parent, R.string.network_error, Toast.LENGTH_SHORT).show();
                    log.error(error);
                }
            });
        }
    }

    void moveToProductList(String keyword) {
        // The toast text is the category name followed by the goProductList string.
        Toast.makeText(parent, keyword + getContext().getString(R.string.goProductList), Toast.LENGTH_SHORT).show();
        final FilterParams params = new FilterParams();
        // The category name becomes the only base category in a fresh FilterParams.
        params.getBaseCategories().add(keyword);
        // The header text is a fixed prefix followed by the category name. It and params travel as
        // arguments through the fragment builder.
        ProductListFragment fragment = ProductListFragment_.builder().params(params).topMsg("전체 > " + keyword).build();
        // Both flags are set before push, so the fragment has them when it is shown.
        fragment.setFromSearch(true);
        fragment.setScreenName(ProductListFragment.ScreenName.SearchProductList);
        parent.push(fragment);
    }

    // Returns true once an exact name match has been found (searchResult then holds only that category).
    boolean buildItems(String keyword, List<String> keywords, List<Category> categories) {
        // Walks categories depth-first in list order. Partial matches accumulate, but an exact
        // name match clears everything collected so far and keeps only that category. Its true
        // return then stops every enclosing call as well.
        for (Category category : categories) {
            log.info(category.toString());
            if (category.getName().equals(keyword)) {
                searchResult.clear();
                searchResult.add(category);
                return true;
            } else {
                for (String key : keywords) {
                    // A category is added at most once per visit, because the loop breaks on the
                    // first matching key. A partial match also needs a non-zero count, while an
                    // exact match on the line above skips that check.
                    if (category.getName().contains(key) && category.getCount() != 0) {
                        searchResult.add(category);
                        break;
                    }
                }
                // Children are searched even when the parent already matched. For example, with
                // keywords ["shoe"], a parent "shoes" (count 5) whose child is "running shoes"
                // (count 3) yields both, parent first.
                if (category.getChildren() != null && buildItems(keyword, keywords, category.getChildren())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void init(final ApiManager api, final TossNavigationActivity parent) {
        this.api = api;
        this.parent = parent;

        // A history click searches the stored keyword directly. It skips the trim, the keyboard
        // hiding and the Search analytics event that onSearchFieldEnter performs.
        searchHistoryView.init(new SearchHistoryView.SearchHistoryCallback() {
            @Override
            public void onHistoryKeywordClick(String keyword) {
                GA.event(GAEventCategory.CategorySearch, GAEventAction.PastSearch, keyword);
                search(keyword);
            }
        });
        // The grid adapter is attached here, before any data arrives. categoryLoad later fills
        // hotCategories and notifies it.
        hotCategoryGridView.setAdapter(hotCategoryAdapter);
        hotCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log.info(""+position);
                log.info(""+hotCategories);
                String cate = hotCategories.get(position + 0).getName();
                GA.event(GAEventCategory.CategorySearch, GAEventAction.TopCategories, cate);
                moveToProductList(cate);
            }
        });

        searchResultListView.setAdapter(categorySearchResultAdapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchResult, the same list the adapter displays.
                String cate = searchResult.get(position).getName();
                GA.event(GAEventCategory.SearchResult, GAEventAction.MultipleKeyword, cate);
                moveToProductList(cate);
            }
        });

        // Each call to init starts another load, and categoryLoad appends to hotCategories without
        // clearing it first.
        categoryLoad();
    }

    public boolean onBackPressed() {
        boolean handled;
        // Back steps from the result page to the previous page and reports it as handled. On page
        // 0 it returns false, so the caller handles back itself.
        if (flipper.getDisplayedChild() != 0) {
            flipper.showPrevious();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    void categoryLoad() {
        QueryBuilder queryBuilder = new QueryBuilder();
        // Asks for categories sorted by current_score in descending order. Only the first ten in
        // the response are kept.
        queryBuilder.setPagination(100, 1);
        queryBuilder.addSort("current_score", "desc");
        api.getCategories(queryBuilder, new ApiResponse<CategoriesResponse>() {
            @Override
            public void onSuccess(CategoriesResponse result) {
                List<Category> items = new ArrayList<>();
                for (Category item : result.getCategories()) {
                    items.add(item);
                    if (items.size() == 10) {
                        break;
                    }
                }
                // The grid height is set by hand to (n + 1) / 2 rows times search_row_height, so
                // odd counts round up. For example, 10 items give 5 rows and 7 items give 4 rows.
                hotCategoryGridView.getLayoutParams().height = (items.size() + 1)/2 * getResources().getDimensionPixelSize(R.dimen.search_row_height);
                hotCategories.addAll(items);
                hotCategoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ApiError e) {
                // A failure only shows a toast. The grid keeps its items and no retry is made.
                Toast.makeText(getContext(),R.string.network_error , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each grid cell shows only the category name.
     */
    class HotCategoryAdapter extends BaseItemAdapter<BaseGridItemCell, Category> {

        public HotCategoryAdapter(List<Category> items) {
            super(items);
        }

        @Override
        public BaseGridItemCell inflateView() {
            return BaseGridItemCell_.build(CategorySearchView.this.getContext());
        }

        @Override
        public void bind(BaseGridItemCell cell, int position, Category item) {
            cell.setText(item.getName());
        }
    }

    /**
     * Result rows hand the whole Category to the cell's bind.
     */
    class CategorySearchResultAdapter extends BaseItemAdapter<CategorytSearchResultCell, Category> {

        public CategorySearchResultAdapter(List<Category> items) {
            super(items);
        }
        @Override
        public CategorytSearchResultCell inflateView() {
            return CategorytSearchResultCell_.build(CategorySearchView.this.getContext());
        }

        @Override
        public void bind(CategorytSearchResultCell cell, int position, Category items) {
            cell.bind(items);
        }
    }
}
