/*
 * Runs two search modes inside one ViewFlipper: a mall search that drives a MallListView, and a
 * product search that pages products into a two-column staggered grid. Within each mode,
 * showContainer or pShowContainer makes one container visible and copies its tag into
 * containerName or pContainerName, which the toolbar handlers read to decide whether a click opens
 * or closes an overlay. Filter choices are staged in a working set and copied into a committed set
 * and into FilterParams only when confirmed, and then a reload starts. Product pages come from
 * loadItems, whose responses also fill the style tree and tag lists that the product overlays
 * read.
 */
package kr.co.galdario.toss.views.contents;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;

import ian.and.lib.base.BaseItemAdapter;
import ian.and.lib.base.RecyclerViewAdapterBase;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.CurrentStatus;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.ProductsResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Demographic;
import kr.co.galdario.toss.models.Keyword;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.TreeModel;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.utils.views.ExpandableGridAdapter;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.cells.CategorytSearchCell;
import kr.co.galdario.toss.views.cells.CategorytSearchCell_;
import kr.co.galdario.toss.views.cells.FilterChildCell;
import kr.co.galdario.toss.views.cells.FilterChildCell_;
import kr.co.galdario.toss.views.cells.FilterGroupCell;
import kr.co.galdario.toss.views.cells.FilterGroupCell_;
import kr.co.galdario.toss.views.cells.FilterHeaderCell;
import kr.co.galdario.toss.views.cells.FilterHeaderCell_;
import kr.co.galdario.toss.views.cells.ProductCell;
import kr.co.galdario.toss.views.cells.ProductCell_;
import kr.co.galdario.toss.views.etc.MallListView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search_main)
public class SearchMainFragment extends TossNavigationFragment<MainActivity> {
    /**
     * Records which mall-mode container is showing. showContainer sets it from the shown view's
     * tag, and the lineup and tag button handlers and onBackPressed branch on it.
     */
    ContainerName containerName = ContainerName.MallList;

    /**
     * The two mode buttons test this flag. Pressing the button of the mode already shown resets
     * that mode in place; pressing the other one animates the flipper and flips this flag.
     */
    boolean isProductSearchMode = true; //true == 제품검색, false == mall검색

    /**
     * Mall-mode filter. onAfterViews replaces any argument value with a fresh FilterParams before
     * mallList.init receives it, and the confirm handlers hand this same object back to mallList
     * after changing it.
     */
    @FragmentArg
    FilterParams params;

    /**
     * Text for topInfoTextView, rebuilt by setTopInfoString. showTopInfo hides the view instead of
     * animating when it is given null.
     */
    @FragmentArg
    String topMsg = null;

    @Override
    public String screenName() {
        return "XXXXXXXXXXXXX";
    }

    @Override
    public boolean DoNotTracking() {
        return true;
    }


    // 제품검색 변수들

    public enum PContainerName {
        ProductList, FirstCategory01, FirstCategory02, SecondCategory, Lineup, Tag
    }

    PContainerName pContainerName = PContainerName.ProductList; // default : 전체

    /**
     * Names passed to GA.screenView through toString whenever the mode buttons switch pages.
     */
    public enum ScreenName {
        SearchMalls, ProductList
    }

    /**
     * Sort order picked in the mall lineup overlay but not yet applied. lineupConfirmButton copies
     * it into params; pSelectedSortType plays the same role for pParams in product mode.
     */
    FilterParams.SortType selectedSortType = FilterParams.SortType.UpdateTime;
    FilterParams.SortType pSelectedSortType = FilterParams.SortType.UpdateTime;


    /**
     * Stored as the view tag of pCategoryBtn01 and pCategoryBtn02. ViewIsOn means the button's
     * category list is currently open, and the click handlers branch on it.
     */
    public enum ViewStatus {
        ViewIsOn, ViewIsOff, ViewIsDisabled
    }


    /**
     * Sets the field only; visibility is not touched. showContainer is the path that keeps this
     * value in step with the visible container.
     */
    public void setContainerName(ContainerName containerName) {
        this.containerName = containerName;
    }

    /**
     * Product grid adapter, starting empty. loadItems clears it when a response belongs to a fresh
     * query and appends each valid product from every response.
     */
    RecyclerProductAdapter adapter = new RecyclerProductAdapter(new LinkedList<Product>());

    public enum ContainerName {
        MallList, Lineup, Tag
    }

    /**
     * Text for pTopInfoTextView. setPTopInfoString builds it from the chosen category path and the
     * committed tags; showPTopInfo also overwrites it with whatever message it is given.
     */
    @FragmentArg
    String pTopMsg;

    /**
     * Whether the go-top button is meant to be visible. onScrolled changes it only when the
     * threshold is crossed, so the fade animation is not restarted on every scroll event.
     */
    AtomicBoolean isShowTopButton = new AtomicBoolean(true);

    /**
     * Paging state shared by loadItems and the scroll listener: loadingLock keeps a second request
     * from starting, isEnd stops further paging, and currentPage and downloadedItemsCount track
     * progress through the result set.
     */
    CurrentStatus status = new CurrentStatus();

    /**
     * Recomputed in onScrolled as the first visible position plus the visible child count; it
     * drives both the preload threshold and the go-top button.
     */
    int lastItemIdxInScreen = 0;
    /**
     * Highest position that has played its entry animation. onBind animates only positions at or
     * above it, so items re-bound while scrolling back up stay still; -1 lets position 0 animate
     * on the first bind, and a fresh query resets it to 0.
     */
    int animatedItemIdx = -1;

    /**
     * Passed to every ProductCell and chooses the GA.event category when a product is tapped.
     */
    boolean fromSearch = false;

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }


    /**
     * The tutorial runs only on the first resume, guarded by isShown. Every resume reports the
     * mall screen name, resumes mallList, rebuilds the mall banner text and replays both banners.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        if (!isShown) {
            isShown = true;
            showTutorial();
        }

        GA.screenView(ScreenName.SearchMalls.toString());

        // Fields injected through @ViewById stay null until views are bound, so the list is
        // checked before use.
        if (mallList != null) {
            mallList.onResume();
        }
        // Rebuilt before showing so the banner reflects the current search text, base malls and
        // selected tags.
        setTopInfoString();
        showTopInfo(topMsg);
        showPTopInfo(pTopMsg);

    }

    public boolean isMallList() {
        return containerName == ContainerName.MallList;
    }


    /**
     * Holds the two mode pages. The mode buttons move between them with showPrevious for the
     * product page and showNext for the mall page, using the slide animations loaded in
     * onAfterViews.
     */
    @ViewById(R.id.container)
    ViewFlipper container;

    /**
     * Bound to the product-search button; its text colour and mallSearchButton's are swapped to
     * mark which mode is active.
     */
    @ViewById(R.id.productSearchButton)
    TextView categorySearchButton;

    @ViewById(R.id.mallSearchButton)
    TextView mallSearchButton;


    @ViewById(R.id.topInfoTextView)
    TextView topInfoTextView;

    @ViewById(R.id.mallListContainer)
    RelativeLayout mallListContainer;

    @ViewById(R.id.lineupContainer)
    LinearLayout lineupContainer;

    @ViewById(R.id.tagContainer)
    LinearLayout tagContainer;

    @ViewById(R.id.mallListView)
    MallListView mallList;

    @ViewById(R.id.searchField)
    EditText mallSearchField;


    @ViewById(R.id.lineup_radio_group)
    RadioGroup radioGroup;


    @ViewById(R.id.searchBtn)
    ImageButton searchBtn;

    @ViewById(R.id.searchBox)
    RelativeLayout searchBox;

    @ViewById(R.id.lineupBtn)
    ImageView lineupBtn;

    @ViewById(R.id.lineupConfirmButton)
    Button lineupConfirmButton;

    @ViewById(R.id.tagBtn)
    ImageView tagBtn;

    @ViewById(R.id.tagGridView)
    ExpandableListView tagGridView;

    @ViewById(R.id.tagConfirmButton)
    Button tagConfirmButton;


    /**
     * Working selection of the mall tag overlay, edited by checkbox clicks and read by
     * TagGridAdapter to draw check states.
     */
    Set<String> selectedItems;

    /**
     * Snapshot taken when the tag overlay opens and refreshed on confirm. Closing the overlay
     * through tagBtn without confirming copies it back into selectedItems, discarding unconfirmed
     * clicks.
     */
    Set<String> realSelectedItems;

    /**
     * Recreated each time showContainer shows the tag container, so the grid redraws from the
     * current groups.
     */
    TagGridAdapter tagGridAdapter;

    /**
     * Raw lists taken from mallList; mallKeyword and mallDemographic wrap them as the two groups
     * of the tag grid and are rebuilt whenever the tag overlay opens.
     */
    List<Keyword> keywords;

    List<Demographic> demographics;

    Keyword mallKeyword;

    Demographic mallDemographic;

    boolean isShown = false;

    /**
     * Wires mall mode first and product mode second. initContainers must follow the creation of
     * pParams because it reads pParams' tags and sort type, and the method ends by requesting the
     * first product page.
     */
    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // Loaded once and reused by the mode buttons for every flipper transition.
        slide_in_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        slide_in_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        slide_out_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);


        // 업체 모드
        params = new FilterParams();
        // Mall results start sorted by name ascending; the radio group is synced to this at the
        // end of the mall setup.
        params.setSortType(FilterParams.SortType.NameAsc);
        mallList.setSearchTab(true);
        mallList.init(getAPI(), getBaseActivity(), params);
        // The tags let showContainer know which container it just showed and store that in
        // containerName.
        mallListContainer.setTag(ContainerName.MallList);
        lineupContainer.setTag(ContainerName.Lineup);
        tagContainer.setTag(ContainerName.Tag);


        // Both sets start from the base demographics and keywords of the new params, so the
        // snapshot equals the working set before any overlay is opened.
        selectedItems = new HashSet<>();
        realSelectedItems = new HashSet<>();
        selectedItems.addAll(params.getBaseDemographics());
        selectedItems.addAll(params.getBaseKeywords());
        realSelectedItems.addAll(selectedItems);
        tagGridAdapter = new TagGridAdapter();
        tagGridView.setAdapter(tagGridAdapter);

        // Initial groups for the tag grid, built from whatever mallList holds now; tagBtn rebuilds
        // them on each opening.
        keywords = mallList.getKeywords();
        demographics = mallList.getDemographics();
        mallKeyword = new Keyword(getString(R.string.filterMenu_keyword), keywords);

        mallDemographic = new Demographic(getString(R.string.filterMenu_demographics), demographics);


        // Slides the search button and field when focus changes. Focus moves the button to the
        // right edge and the field to the left padding on a highlighted background; losing focus
        // with blank text moves the button back to the left and places the field after it, shifted
        // by the button width plus 30 px. Non-blank text keeps the focused layout.
        mallSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchBox.setBackgroundColor(Color.parseColor("#AB3538"));
                    searchBtn.animate().x(searchBox.getWidth() - searchBtn.getWidth() - searchBox.getPaddingRight()).setDuration(400).start();
                    mallSearchField.animate().x(searchBox.getPaddingLeft() + 0).setDuration(400).start();

                } else {
                    searchBox.setBackgroundColor(getResources().getColor(R.color.Clear));
                    if (mallSearchField.getText().toString().trim().length() == 0) {
                        searchBtn.setAnimation(null);
                        searchBtn.animate().x(searchBox.getPaddingLeft() + 0).setDuration(400).start();
                        mallSearchField.animate().x(searchBox.getPaddingLeft() + searchBtn.getWidth() + 30).setDuration(400).start();
                    }
                }
            }
        });


        // Toggles the lineup overlay. Checking the committed sort's radio first fires the group
        // listener, so selectedSortType drops any choice left unconfirmed from an earlier opening.
        lineupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadioSelected(params.getSortType());
                if (containerName == ContainerName.Lineup) {
                    showButtonsEnabled();
                    showContainer(mallListContainer);
                } else {
                    showButtonSelected(v, true);
                    showContainer(lineupContainer);
                }
            }
        });


        // Toggles the tag overlay. Closing restores the working set from the snapshot; opening
        // refetches the lists from mallList, rebuilds both groups and takes a fresh snapshot
        // before the container is shown.
        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerName == ContainerName.Tag) {
                    selectedItems.clear();
                    selectedItems.addAll(realSelectedItems);
                    showButtonsEnabled();
                    showContainer(mallListContainer);
                } else {
                    // 자료를 초기화한다.
                    demographics = mallList.getDemographics();
                    keywords = mallList.getKeywords();
                    mallDemographic = new Demographic(getString(R.string.filterMenu_demographics), demographics);
                    mallKeyword = new Keyword(getString(R.string.filterMenu_keyword), keywords);
                    realSelectedItems.clear();
                    realSelectedItems.addAll(selectedItems);
                    showButtonSelected(v, true);
                    showContainer(tagContainer);
                }
            }
        });


        // Applies the staged sort to params, reloads mallList with the current search text,
        // re-enables the toolbar and replays the banner.
        lineupConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContainer(mallListContainer);
                GA.event(GAEventCategory.MallSearch, GAEventAction.Sort, selectedSortType.toString());
                params.setSortType(selectedSortType);
                mallList.onActivityResult(params, mallSearchField.getText().toString());
                showButtonsEnabled();
                setTopInfoString();
                showTopInfo(topMsg);
            }
        });


        // Commits the working set, then rebuilds params' demographics and keywords from it before
        // reloading mallList.
        tagConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realSelectedItems.clear();
                realSelectedItems.addAll(selectedItems);

                params.getDemographics().clear();
                params.getKeywords().clear();
                // A selected item goes to demographics if some demographic's text contains it as a
                // substring, and to keywords if some keyword's text does, once each.
                for (String item : selectedItems) {
                    for (Demographic demo : demographics) {
                        if (demo.getText().contains(item)) {
                            params.getDemographics().add(item);
                            break;
                        }
                    }
                    for (Keyword key : keywords) {
                        if (key.getText().contains(item)) {
                            params.getKeywords().add(item);
                            break;
                        }
                    }
                }


                // Builds the GA.event label from both lists with ", " collapsed to ",";
                // demographics [a, b] and no keywords give "Tags^[a,b]^[]".
                String label = "Tags^" + params.getDemographics().toString() + "^" + params.getKeywords().toString();
                label = label.replace(", ", ",");
                GA.event(GAEventCategory.MallSearch, GAEventAction.Filter, label);

                showContainer(mallListContainer);
                mallList.onActivityResult(params, mallSearchField.getText().toString());
                showButtonsEnabled();
                setTopInfoString();
                showTopInfo(topMsg);
            }
        });


        // Maps each radio id to a sort type. An unmatched id leaves selectedSortType as it was.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                switch (id) {
                    case R.id.lineup_radio_hot:
                        selectedSortType = FilterParams.SortType.Hot;
                        break;
                    case R.id.lineup_radio_highprice:
                        selectedSortType = FilterParams.SortType.HighPrice;
                        break;
                    case R.id.lineup_radio_lowprice:
                        selectedSortType = FilterParams.SortType.LowPrice;
                        break;
                    case R.id.lineup_radio_update:
                        selectedSortType = FilterParams.SortType.UpdateTime;
                        break;

                    case R.id.lineup_radio_name_asc:
                        selectedSortType = FilterParams.SortType.NameAsc;
                        break;

                    case R.id.lineup_radio_update_toss:
                        selectedSortType = FilterParams.SortType.Toss;
                        break;

                    case R.id.lineup_radio_count:
                        selectedSortType = FilterParams.SortType.Count;
                        break;

                }
            }
        });

        // Mall lineup hides the update-time and toss options and relabels the two price options
        // with the average-price strings.
        getView().findViewById(R.id.lineup_radio_update).setVisibility(View.GONE);
        ((RadioButton)getView().findViewById(R.id.lineup_radio_highprice)).setText(getString(R.string.filterSort_avgHigh));
        ((RadioButton)getView().findViewById(R.id.lineup_radio_lowprice)).setText(getString(R.string.filterSort_avgLow));
        getView().findViewById(R.id.lineup_radio_update_toss).setVisibility(View.GONE);

        // Checks the radio for the name-ascending sort set above; the check also updates
        // selectedSortType through the listener.
        setRadioSelected(params.getSortType());


        //제품 모드
        pParams = new FilterParams();
        // Products start sorted by update time. baseQueryBuilder also reassigns pParams each time
        // it is called.
        pParams.setSortType(FilterParams.SortType.UpdateTime);
        initContainers();
        // Two spans, which is why onScrolled passes a two-element array to
        // findFirstVisibleItemPositions.
        pGridView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        pGridView.setAdapter(adapter);
        pGridView.setItemAnimator(new DefaultItemAnimator());
        // Drives paging and the go-top button. Image loading is paused during a fling (SETTLING)
        // and resumed at rest; a load deferred during the fling through loadReady fires once
        // scrolling goes idle or the user drags again.
        pGridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            ImageLoader imageLoader = ImageLoader.getInstance();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        imageLoader.resume();
                        if (loadReady) {
                            loadReady = false;
                            loadItems(null);
                        }
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (loadReady) {
                            loadReady = false;
                            loadItems(null);
                        }
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        imageLoader.pause();
                        break;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Preloads when the last on-screen index is within 5 of the item count. With 50
                // items loaded, first visible 40 and 6 children, 46 >= 45, so page 2 is requested.
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

                int[] infos = new int[2];
                layoutManager.findFirstVisibleItemPositions(infos);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = infos[0];

                lastItemIdxInScreen = firstVisibleItem + visibleItemCount;


                if (lastItemIdxInScreen >= (totalItemCount - 5)) {

                    // Only when no request is running and the end has not been reached. During a
                    // fling the load is deferred through loadReady instead of starting at once.
                    if (status.loadingLock.get() == false && status.isEnd.get() == false) {
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                            loadReady = true;
                        } else {
                            loadItems(null);
                        }
                    }
                }


                // Shows the go-top button past index 10 and hides it below 10; exactly 10 leaves
                // it unchanged, which keeps it from flickering at the threshold.
                if (isShowTopButton.get() == false && lastItemIdxInScreen > 10) {
                    setGoTopButtonVisible(true, true);
                } else if (isShowTopButton.get() == true && lastItemIdxInScreen < 10) {
                    setGoTopButtonVisible(false, true);
                }
            }
        });
        // A zero duration hides the button at once, without a visible fade.
        setGoTopButtonVisible(false, false);
        // Both banners start from pTopMsg: while it is null the mall banner stays hidden, and the
        // product banner shows the "all" string and stores it in pTopMsg.
        showTopInfo(pTopMsg);
        showPTopInfo(pTopMsg);
        // Passing a query makes this a fresh load: page 1, isEnd cleared and the adapter emptied
        // when the response arrives.
        loadItems(baseQueryBuilder(pParams));
    }


    //검색창에서 Enter 이벤트
    @Click(R.id.searchBtn)
    @EditorAction(R.id.searchField)
    public void onMallSearchFieldEnter() {
        // Runs for both the search button and the field's editor action. The keyboard is
        // dismissed, both tag sets are emptied and the grid refreshed before mallList searches the
        // raw text.
        String text = mallSearchField.getText().toString();
        imm.hideSoftInputFromWindow(mallSearchField.getWindowToken(), 0);
        selectedItems.clear();
        realSelectedItems.clear();
        tagGridAdapter.notifyDataSetChanged();
        mallList.search(text);

        GA.event(GAEventCategory.MallSearch, GAEventAction.Search, text);
    }

    /**
     * Slide animations assigned to the flipper by the mode buttons: left-in with right-out toward
     * the product page, right-in with left-out toward the mall page.
     */
    Animation slide_in_left, slide_out_right, slide_in_right, slide_out_left;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the matching request and result codes are handled; the FilterParams returned under
        // the "params" extra goes to mallList with the current search text.
        if (requestCode == 5454 && resultCode == 1) {
                FilterParams newParam = (FilterParams) data.getSerializableExtra("params");
                mallList.onActivityResult(newParam, mallSearchField.getText().toString());
        }

    }

    /**
     * Maps a sort type to its radio id, falling back to the update radio; checking it fires the
     * group listener, so selectedSortType follows.
     */
    public void setRadioSelected(FilterParams.SortType sortType) {
        int id = R.id.lineup_radio_update;

        switch (sortType) {
            case Hot :
                id = R.id.lineup_radio_hot;
                break;
            case HighPrice:
                id = R.id.lineup_radio_highprice;
                break;
            case LowPrice:
                id = R.id.lineup_radio_lowprice;
                break;

            case UpdateTime:
                id = R.id.lineup_radio_update;
                break;

            case NameAsc:
                id = R.id.lineup_radio_name_asc;
                break;

            case Count:
                id = R.id.lineup_radio_count;
                break;


            case Toss:
                id = R.id.lineup_radio_update_toss;
                break;

        }

        ((RadioButton) getView().findViewById(id)).setChecked(true);


    }

    /**
     * Collects the text of entries whose class is exactly Keyword or Demographic; subclasses and
     * other types are skipped, and a null or empty list yields an empty result.
     */
    public ArrayList<String> getStringListFromObjectList(List objectList) {
        ArrayList<String> result = new ArrayList<>();

        if (objectList != null && objectList.size() >= 1) {
            if (objectList != null && objectList.size() > 0) {
                for (Object object : objectList) {
                    if (object.getClass().equals(Keyword.class)) {
                        result.add(((Keyword)object).getText());
                    } else if (object.getClass().equals(Demographic.class)) {
                        result.add(((Demographic)object).getText());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Kept so the next showTopInfo call can stop a banner animation that is still running.
     */
    AnimatorSet animatorSet;

    /**
     * Base malls take precedence over the search text. With no text, base malls [A, B] and
     * selected tag x, the result is "A ,B + x"; with text "coat" and no malls, it is "coat + x".
     */
    public void setTopInfoString() {
        if (mallSearchField.getText().toString().length() == 0) {
            topMsg = getString(R.string.mallListTitle);
        } else {
            topMsg = mallSearchField.getText().toString();
        }

        if (params.getBaseMalls() != null && params.getBaseMalls().size() >= 1) {
            topMsg = "";
        }

        for (String mallName : params.getBaseMalls()) {
            if ("".equals(topMsg)) {
                topMsg = mallName;
            } else {
                topMsg = topMsg + " ," + mallName;
            }
        }

        for (String item : selectedItems) {
            topMsg = topMsg + " + " + item;
        }

    }

    /**
     * Fades the banner in after 300 ms over 300 ms, holds it for 2500 ms and fades it out over 300
     * ms, about 3.4 s in total.
     */
    public void showTopInfo(String msg) {
        if (topInfoTextView == null) return;

        if (msg == null) {
            topInfoTextView.setVisibility(View.GONE);
        } else {
            if (animatorSet == null) {
                animatorSet = new AnimatorSet();
            } else {
                // Listeners are removed before end and cancel so the old set's callbacks cannot
                // hide the view after the new text has been set.
                animatorSet.removeAllListeners();
                animatorSet.end();
                animatorSet.cancel();
                animatorSet = new AnimatorSet();
            }

            topInfoTextView.setText(msg);
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(topInfoTextView, View.ALPHA, 0f, 1f);
            alphaIn.setStartDelay(300);
            alphaIn.setDuration(300);

            ObjectAnimator alphaOut = ObjectAnimator.ofFloat(topInfoTextView, View.ALPHA, 1f, 0f);
            alphaOut.setDuration(300);
            alphaOut.setStartDelay(2500);

            animatorSet.playSequentially(alphaIn, alphaOut);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    topInfoTextView.setAlpha(0f);
                    topInfoTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    topInfoTextView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    topInfoTextView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animatorSet.start();
        }
    }

    /**
     * Dims and disables every toolbar control, then brings back only the pressed one with the
     * highlight background.
     */
    private void showButtonSelected(View v, boolean selected) {
        showButtonsDisabled();
        v.setClickable(true);
        v.setAlpha(1);
        v.setBackgroundColor(Color.parseColor("#AB3538"));
    }

    /**
     * Besides dimming to 0.4, the search field loses focusability so the keyboard cannot open
     * while an overlay covers the list.
     */
    public void showButtonsDisabled() {
        int clear = getResources().getColor(R.color.Clear);

        mallSearchField.setClickable(false);
        mallSearchField.setEnabled(false);
        mallSearchField.setFocusable(false);
        mallSearchField.setFocusableInTouchMode(false);

        searchBtn.setClickable(false);

        searchBox.setClickable(false);
        searchBox.setAlpha(0.4f);
        searchBox.setBackgroundColor(clear);

        lineupBtn.setClickable(false);
        lineupBtn.setAlpha(0.4f);
        lineupBtn.setBackgroundColor(clear);

        tagBtn.setClickable(false);
        tagBtn.setAlpha(0.4f);
        tagBtn.setBackgroundColor(clear);
    }

    /**
     * Restores full alpha, clickability and focusability, and clears any highlight background.
     */
    public void showButtonsEnabled() {
        int clear = getResources().getColor(R.color.Clear);

        mallSearchField.setClickable(true);
        mallSearchField.setEnabled(true);
        mallSearchField.setFocusable(true);
        mallSearchField.setFocusableInTouchMode(true);

        searchBtn.setClickable(true);

        searchBox.setClickable(true);
        searchBox.setAlpha(1);
        searchBox.setBackgroundColor(clear);

        lineupBtn.setClickable(true);
        lineupBtn.setAlpha(1);
        lineupBtn.setBackgroundColor(clear);

        tagBtn.setClickable(true);
        tagBtn.setAlpha(1);
        tagBtn.setBackgroundColor(clear);
    }

    public void hideContainers() {
        mallListContainer.setVisibility(View.GONE);
        lineupContainer.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
    }


    /**
     * Hides all mall containers, shows the given one and copies its tag into containerName; an
     * untagged view leaves containerName unchanged.
     */
    public void showContainer(View v) {
        hideContainers();
        v.setVisibility(View.VISIBLE);
        Object tag = v.getTag();
        if (tag != null) {
            containerName = (ContainerName) tag;
        }

        // The tag grid is rebuilt, then group 0 (demographics) or group 1 (keywords) is expanded
        // if any selected item matches one of its children's text, ignoring case.
        if (v == tagContainer) {
            tagGridAdapter = new TagGridAdapter();
            tagGridView.setAdapter(tagGridAdapter);

            for (String item : selectedItems) {

                if (!tagGridView.isGroupExpanded(0)) {
                    for (TreeModel subItem : mallDemographic.getChildren()) {
                        if (item.equalsIgnoreCase(subItem.getText())) {
                            tagGridView.expandGroup(0);
                            break;
                        }
                    }
                }

                if (!tagGridView.isGroupExpanded(1)) {
                    for (TreeModel subItem : mallKeyword.getChildren()) {
                        if (item.equalsIgnoreCase(subItem.getText())) {
                            tagGridView.expandGroup(1);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Click(R.id.productSearchButton)
    public void productSearchModeButtonClick() {
        // Pressed while already in product mode, it resets: labels back to their defaults, tag
        // selections and the tag, style and event-keyword filters cleared, category flags and
        // names emptied, then page 1 reloaded with the sort kept.
        if (isProductSearchMode) {
            pCategoryBtn01.setText(getString(R.string.showStyle));
            pCategoryBtn02.setText(getString(R.string.showDetails));
            pSelectedItems.clear();
            pRealSelectedItems.clear();
            pTagGridAdapter.notifyDataSetChanged();
            pParams.getTags().clear();
            pParams.getStyles().clear();
            pParams.getEventKeywords().clear();
            pCategoryBtn01.setTag(ViewStatus.ViewIsOff);
            pCategoryBtn02.setTag(ViewStatus.ViewIsOff);
            pTopMsg = getString(R.string.all);
            setSelectedCategory(false, false, false);
            setSelectedCategoryStrings("", "", "");
            pShowContainer(pProductListContainer);
            pShowButtonsEnabled();
            showPTopInfo(pTopMsg);
            loadItems(baseQueryBuilder(pParams));
        } else {
            GA.screenView(ScreenName.ProductList.toString());
            categorySearchButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.White)));
            mallSearchButton.setTextColor(Color.parseColor("#AB3538"));
            imm.hideSoftInputFromWindow(mallSearchField.getWindowToken(), 0);
            isProductSearchMode = true;
            container.setInAnimation(slide_in_left);
            container.setOutAnimation(slide_out_right);
            container.showPrevious();
        }
    }

    @Click(R.id.mallSearchButton)
    public void mallSearchModeButtonClick() {
        // Pressed while already in mall mode, it clears the search text and tag filters, resets
        // mallList and shows its list again.
        if (!isProductSearchMode) {
            mallSearchField.setText("");
            params.getDemographics().clear();
            params.getKeywords().clear();
            mallList.reset();
            showContainer(mallListContainer);
            showButtonsEnabled();
            selectedItems.clear();
            realSelectedItems.clear();
            tagGridAdapter.notifyDataSetChanged();
        } else {
            GA.screenView(ScreenName.SearchMalls.toString());
            categorySearchButton.setTextColor(Color.parseColor("#AB3538"));
            mallSearchButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.White)));
            isProductSearchMode = false;
            container.setInAnimation(slide_in_right);
            container.setOutAnimation(slide_out_left);
            container.showNext();
        }
    }

    /**
     * Two fixed groups: 0 is mallDemographic and 1 is mallKeyword, each laid out as a two-column
     * grid of checkbox cells.
     */
    class TagGridAdapter extends ExpandableGridAdapter {

        @Override
        public int getGridColumnNum() {
            return 2;
        }

        @Override
        public int getGridChildrenCount(int groupPosition) {
            return getGroup(groupPosition).getChildren().size();
        }

        @Override
        public GridView gridViewInflate() {
            GridView grid = new GridView(getActivity());
            grid.setNumColumns(2);
            return grid;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public TreeModel getGroup(int groupPosition) {

            return (groupPosition == 0) ? mallDemographic : mallKeyword;
        }

        @Override
        public TreeModel getChild(int groupPosition, int childPosition) {
            // Returns null for an empty group; otherwise indexes directly, so childPosition must
            // be below the group's child count.
            List children = getGroup(groupPosition).getChildren();
            return (children.size() == 0) ? null : (TreeModel) children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Group 1, child 3 gives 10003; ids stay unique while each group has fewer than 10000
            // children.
            return (groupPosition * 10000) + childPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            System.out.println("그룹뷰 : groupPosition : " + groupPosition + ", isExpanded : " + isExpanded);

            final FilterGroupCell cell;
            // A recycled view is reused by casting, which relies on this grid building only
            // FilterGroupCell group views.
            if (convertView == null) {
                cell = FilterGroupCell_.build(getActivity());
            } else {
                cell = (FilterGroupCell) convertView;
            }

            final TreeModel item = getGroup(groupPosition);

            cell.bind(item, isExpanded);

            return cell;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            log.info("notifyDataSetChanged : selectedItems : " + selectedItems.toString());
        }

        /**
         * A child shows checked when its own text or its group's text is in selectedItems.
         * Clicking adds or removes only the child's text and redraws the grid.
         */
        @Override
        public View getGridChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {

            final FilterChildCell cell;
            if (convertView == null) {
                cell = FilterChildCell_.build(getActivity());
            } else {
                cell = (FilterChildCell) convertView;
            }

            String title = getString(R.string.filterMenu_selectAll);
            Integer count = -1;

            final TreeModel pItem = getGroup(groupPosition);

            List<TreeModel> children = pItem.getChildren();

            // An empty group shows a toast and returns the cell without binding it.
            if (children != null && children.size() >= 1) {
                final TreeModel item = getChild(groupPosition, childPosition);

                title = item.getText();
                count = item.getCount();
                boolean isSelected;
                if (selectedItems.contains(item.getText()) || selectedItems.contains(pItem.getText())) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }

                System.out.println("Child View : title : " + title + ", count : " + count + ", isSelected : " + isSelected);

                cell.bind(title, count, isSelected, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkbox = (CheckBox) v;

                        if (checkbox.isChecked()) {
                            selectedItems.add(item.getText());
                        } else {
                            selectedItems.remove(item.getText());
                        }

                        tagGridAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                Toast.makeText(getActivity(), "하위 아이템이 없습니다.", Toast.LENGTH_SHORT).show();
            }


            return cell;
        }
    }











    // 제품검색 메소드들





    public void stopListAnimation(ListView list) {
        if (list != null) {
            for (int idx = 0; idx < list.getChildCount(); idx++) {
                list.getChildAt(idx).clearAnimation();
            }
        }
    }





    // 제품모드




    List<Category> pSumCounts; //상세분류+ 태그 카테고리

    /**
     * Opens the first two style levels. Its label shows the chosen style trimmed by stringCheck,
     * and its ViewStatus tag says whether a list is open.
     */
    @ViewById(R.id.pCategoryBtn01)
    TextView pCategoryBtn01;

    /**
     * Opens the third style level; it only opens once a second-level style has been chosen.
     */
    @ViewById(R.id.pCategoryBtn02)
    TextView pCategoryBtn02;

    @ViewById(R.id.pLineupBtn)
    ImageView pLineupBtn;

    @ViewById(R.id.pTagBtn)
    ImageView pTagBtn;

    // 전체 product list
    @ViewById(R.id.pGridView)
    RecyclerView pGridView;

    /**
     * Tag and event-keyword trees read by the tag overlay and by the tag confirm handler. They are
     * replaced only from the first page of a load with isStyleSearch set.
     */
    List<Category> pEventKeywordCounts;

    List<Category> pTagCounts;

    /**
     * Three-level style tree taken from the first response that carries one and kept afterwards;
     * while it is null the first category button does nothing.
     */
    List<Category> pStyles;

    List<Category> pCategories;

    /**
     * loadItems(query, false) sets this to false so the response keeps the current tag lists; each
     * response sets it back to true.
     */
    boolean isStyleSearch = true;

    /**
     * Set for page loads so their responses do not replace the tag lists.
     */
    boolean isMoreLoad = false;

    /**
     * Which style levels are chosen. pCategoryBtn02 uses them to decide between opening the detail
     * list and showing a notice.
     */
    boolean pFirstCategorySelected01 = false;

    boolean pFirstCategorySelected02 = false;
    boolean pSecondCategorySelected = false;

    /**
     * Labels restored on the two category buttons when their lists close; showProductList updates
     * them as choices are made.
     */
    String pSavedFirstCategoryString = "카테고리";

    String pSavedSecondCategoryString = "상세분류";

    /**
     * Names chosen at each style level, with "" meaning not chosen. setPTopInfoString joins the
     * non-empty ones with " > ".
     */
    String pFirstCategoryString01 = "";
    String pFirstCategoryString02 = "";

    String pSecondCategoryString = "";

    boolean pIsProductList = true;

    @ViewById(R.id.pTopInfoTextView)
    TextView pTopInfoTextView;

    @ViewById(R.id.pProductListContainer)
    RelativeLayout pProductListContainer;

    @ViewById(R.id.pFirstCategoryContainer01)
    RelativeLayout pFirstCategoryContainer01;

    @ViewById(R.id.pFirstCategoryContainer02)
    RelativeLayout pFirstCategoryContainer02;

    @ViewById(R.id.pSecondCategoryContainer)
    RelativeLayout pSecondCategoryContainer;

    @ViewById(R.id.pFirstListView01)
    ListView pFirstListView01;

    @ViewById(R.id.pFirstListView02)
    ListView pFirstListView02;

    @ViewById(R.id.pSecondListView)
    ListView pSecondListView;

    /**
     * List adapters for style levels 1, 2 and 3, replaced whenever a list is rebuilt.
     */
    CategorySearchAdapter pFirstListAdapter01;
    CategorySearchAdapter pFirstListAdapter02;
    CategorySearchAdapter pSecondListAdapter;

    @ViewById(R.id.pGoTopButton)
    ImageButton pGoTopButton;

    /**
     * Set when the preload threshold is reached during a fling; the scroll-state listener clears
     * it and starts the load once the fling ends.
     */
    boolean loadReady = false;

    /**
     * Product filter. onAfterViews replaces any argument value, and every baseQueryBuilder call
     * reassigns it to the params it was given.
     */
    @FragmentArg
    FilterParams pParams;

    Animation fadeInAnimation;


    // line up

    @ViewById(R.id.pLineupContainer)
    LinearLayout pLineupContainer;

    @ViewById(R.id.pLineupConfirmButton)
    Button pLineupConfirmButton;

    @ViewById(R.id.p_lineup_radio_group)
    RadioGroup pRadioGroup;


    // tag

    @ViewById(R.id.pTagContainer)
    LinearLayout pTagContainer;

    @ViewById(R.id.pTagConfirmButton)
    Button pTagConfirmButton;

    @ViewById(R.id.pTagGridView)
    ExpandableListView pTagGridView;


    /**
     * Working tag selection of the product tag overlay, edited by PTagGridAdapter clicks.
     * pRealSelectedItems holds the committed set that reopening the overlay restores from and that
     * the banner lists.
     */
    Set<String> pSelectedItems;

    Set<String> pRealSelectedItems;

    PTagGridAdapter pTagGridAdapter;

    /**
     * Last query sent. A page load reuses it with the next page number, so later pages carry the
     * same filters and sort as the first.
     */
    QueryBuilder pLastQuery;


    /**
     * For initialize all
     */
    private void initContainers() {

        // filter anime

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        // The tags let pShowContainer know which container it showed and store that in
        // pContainerName.
        pProductListContainer.setTag(PContainerName.ProductList);
        pFirstCategoryContainer01.setTag(PContainerName.FirstCategory01);
        pFirstCategoryContainer02.setTag(PContainerName.FirstCategory02);
        pSecondCategoryContainer.setTag(PContainerName.SecondCategory);
        pLineupContainer.setTag(PContainerName.Lineup);
        pTagContainer.setTag(PContainerName.Tag);

        // Both category buttons start closed, so the first click takes the branch that opens a
        // list.
        pCategoryBtn01.setTag(ViewStatus.ViewIsOff);
        pCategoryBtn02.setTag(ViewStatus.ViewIsOff);


        pCategoryBtn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a list open: from level 1 it closes back to the product list; from level 2
                // it steps back to level 1 and keeps the tag On because a category list is still
                // showing.
                if (v.getTag().equals(ViewStatus.ViewIsOn)) {
                    if (pContainerName == PContainerName.FirstCategory01) { // 스타일 버튼을 끌 때

                        v.setTag(ViewStatus.ViewIsOff);

                        pShowButtonsEnabled();
                        pShowContainer(pProductListContainer);
                        ((TextView) v).setText(stringCheck(pSavedFirstCategoryString));

                        stopListAnimation(pFirstListView01);

                    } else if (pContainerName == PContainerName.FirstCategory02) { // 상세분류 버튼을 끌 때

                        v.setTag(ViewStatus.ViewIsOn);

                        // 여기는 버튼의 색을 바꿀 필요가 없습니다.
                        pShowContainer(pFirstCategoryContainer01);
                        ((TextView) v).setText(stringCheck(pSavedFirstCategoryString));

                        stopListAnimation(pFirstListView02);

                    }

                } else if (v.getTag().equals(ViewStatus.ViewIsOff)) {

                    // Does nothing until a response has filled pStyles; otherwise the top-level
                    // style names become the level-1 list, with the adapter adding the "all" row
                    // first.
                    if (pStyles == null) return;
                    v.setTag(ViewStatus.ViewIsOn);

                    ArrayList<String> depth01 = new ArrayList<>();
                    for (Category itemDepth01 : pStyles) {
                        depth01.add(itemDepth01.getName());
                    }

                    pFirstListAdapter01 = new CategorySearchAdapter(depth01, 1);
                    pFirstListView01.setAdapter(pFirstListAdapter01);
                    pFirstListAdapter01.notifyDataSetChanged();

                    pShowButtonSelected(v, true);
                    pShowContainer(pFirstCategoryContainer01);
                    ((TextView) v).setText(stringCheck(pSavedFirstCategoryString));

                }
            }
        });

        pCategoryBtn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open detail list closes back to the product list and restores the saved detail
                // label.
                if (v.getTag().equals(ViewStatus.ViewIsOn)) { // 상세분류 버튼을 끌 때

                    v.setTag(ViewStatus.ViewIsOff);
                    pShowButtonsEnabled();
                    pShowContainer(pProductListContainer);
                    ((TextView) v).setText(stringCheck(pSavedSecondCategoryString));

                } else if (v.getTag().equals(ViewStatus.ViewIsOff)) {

                    // The detail list opens only after a second-level style was picked. Its
                    // depth-2 node is found by comparing names with the chosen second-level name,
                    // pFirstCategoryString02.
                    if (pFirstCategorySelected02) {

                        v.setTag(ViewStatus.ViewIsOn);

                        // Level-3 names are gathered from every level-2 node whose name matches,
                        // so two parents sharing a level-2 name would have their children merged.
                        ArrayList<String> depth03 = new ArrayList<>();

                        for (Category itemDepth01 : pStyles) {
                            for (Category itemDepth02 : itemDepth01.getChildren()) {
                                if (itemDepth02.getName().equals(pFirstCategoryString02)) {
                                    for (Category itemDepth03 : itemDepth02.getChildren()) {
                                        depth03.add(itemDepth03.getName());
                                    }
                                }
                            }
                        }

                        // No third level exists for this choice, so a notice is shown instead of
                        // opening the list.
                        if (depth03.size() == 0) {
                            showPTopInfo("상세분류가 존재하지 않습니다.");

                        } else {
                            pSecondListAdapter = new CategorySearchAdapter(depth03, 3);
                            // At this point pSavedFirstCategoryString holds the level-2 name, so
                            // the first row reads "<level-2 name> <all>", the exact string
                            // showProductList compares against for level 3.
                            pSecondListAdapter.setFirstItemString(pSavedFirstCategoryString);
                            pSecondListView.setAdapter(pSecondListAdapter);
                            pSecondListAdapter.notifyDataSetChanged();

                            pShowButtonSelected(v, true);
                            pShowContainer(pSecondCategoryContainer);
                            ((TextView) v).setText(stringCheck(pSavedSecondCategoryString));
                        }

                    } else if (pFirstCategorySelected01) { // 2depth가 없을 때
                        showPTopInfo("상세분류가 존재하지 않습니다.");

                    } else { // 스타일 depth가 아예 선택되지 않았을 때
                        showPTopInfo("카테고리를 먼저 선택해주세요.");

                    }
                }
            }
        });

        pLineupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sorting is blocked while any category list is open; otherwise the button toggles
                // the lineup overlay after syncing the radio, and through it pSelectedSortType, to
                // the committed sort.
                if (pContainerName == PContainerName.FirstCategory01 || pContainerName == PContainerName.FirstCategory02 || pContainerName == PContainerName.SecondCategory) {

                    Toast.makeText(getActivity(), "카테고리 선택을 마친 후 선택 가능합니다.", Toast.LENGTH_SHORT).show();

                } else {

                    setPRadioSelected(pParams.getSortType());

                    if (pContainerName == PContainerName.Lineup) {

                        pShowButtonsEnabled();
                        pShowContainer(pProductListContainer);

                    } else {

                        pShowButtonSelected(pLineupBtn, true);
                        pShowContainer(pLineupContainer);

                    }
                }
            }
        });

        pTagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocked the same way while a category list is open. Opening restores the working
                // set from the committed set; pShowContainer builds a new adapter first, so
                // groupExpand runs on the grid actually shown.
                if (pContainerName == PContainerName.FirstCategory01 || pContainerName == PContainerName.FirstCategory02 || pContainerName == PContainerName.SecondCategory) {

                    Toast toast = Toast.makeText(getBaseActivity(), "카테고리 선택을 마친 후 선택 가능합니다.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toast.show();

                } else if (pContainerName == PContainerName.Tag) {

                    pShowButtonsEnabled();
                    pShowContainer(pProductListContainer);

                } else {
                    pSelectedItems.clear();
                    pSelectedItems.addAll(pRealSelectedItems);
                    pShowButtonSelected(pTagBtn, true);
                    pShowContainer(pTagContainer);
                    pTagGridAdapter.groupExpand();
                }
            }
        });

        // 1depth
        ArrayList<String> categoryString1 = new ArrayList<>(Arrays.asList(getString(R.string.showStyle)));
        //2depth
        ArrayList<String> categoryString2 = new ArrayList<>(Arrays.asList(getString(R.string.showStyle)));
        //3depth
        ArrayList<String> categoryString3 = new ArrayList<>(Arrays.asList(getString(R.string.showDetails)));

        // Placeholder lists until real data arrives; the level-1 and level-3 adapters add an "all"
        // row in front of their single entry.
        pFirstListAdapter01 = new CategorySearchAdapter(categoryString1, 1);
        pFirstListView01.setAdapter(pFirstListAdapter01);

        pFirstListAdapter02 = new CategorySearchAdapter(categoryString2, 2);
        pFirstListView02.setAdapter(pFirstListAdapter02);

        pSecondListAdapter = new CategorySearchAdapter(categoryString3, 3);
        pSecondListView.setAdapter(pSecondListAdapter);

        // Initial tag selection comes from pParams' tags and event keywords, and the committed set
        // starts equal to it.
        pSelectedItems = new HashSet<>();
        pSelectedItems.addAll(pParams.getTags());
        pSelectedItems.addAll(pParams.getEventKeywords());
        pTagGridAdapter = new PTagGridAdapter();
        pTagGridView.setAdapter(pTagGridAdapter);

        pRealSelectedItems = new HashSet<>();
        pRealSelectedItems.addAll(pSelectedItems);

        // line up radio event

        pRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                // Maps each radio id to a sort type; an unmatched id leaves pSelectedSortType as
                // it was.
                switch (id) {
                    case R.id.p_lineup_radio_hot:
                        pSelectedSortType = FilterParams.SortType.Hot;
                        break;
                    case R.id.p_lineup_radio_highprice:
                        pSelectedSortType = FilterParams.SortType.HighPrice;
                        break;
                    case R.id.p_lineup_radio_lowprice:
                        pSelectedSortType = FilterParams.SortType.LowPrice;
                        break;
                    case R.id.p_lineup_radio_update:
                        pSelectedSortType = FilterParams.SortType.UpdateTime;
                        break;
                    case R.id.p_lineup_radio_name_asc:
                        pSelectedSortType = FilterParams.SortType.NameAsc;
                        break;
                    case R.id.p_lineup_radio_update_toss:
                        pSelectedSortType = FilterParams.SortType.Toss;
                        break;
                    case R.id.p_lineup_radio_count:
                        pSelectedSortType = FilterParams.SortType.Count;
                        break;
                }
            }
        });

        // Product lineup hides the count, name and toss options, leaving hot, price and
        // update-time sorts.
        getView().findViewById(R.id.p_lineup_radio_count).setVisibility(View.GONE);
        getView().findViewById(R.id.p_lineup_radio_name_asc).setVisibility(View.GONE);
        getView().findViewById(R.id.p_lineup_radio_update_toss).setVisibility(View.GONE);

        // Checks the radio for pParams' sort, which also sets pSelectedSortType through the
        // listener.
        setPRadioSelected(pParams.getSortType());

        // Applies the staged sort and reloads page 1 with the current filters.
        pLineupConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pShowContainer(pProductListContainer);
                pShowButtonsEnabled();

                GA.event(GAEventCategory.ProductSearch, GAEventAction.Sort, pSelectedSortType.toString());

                pParams.setSortType(pSelectedSortType);

                QueryBuilder queryBuilder = baseQueryBuilder(pParams);

                loadItems(queryBuilder);

                showPTopInfo(pTopMsg);
            }
        });

        pTagConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pShowContainer(pProductListContainer);
                pShowButtonsEnabled();

                // Commits the working set, then rebuilds the filters from it. A selected parent
                // name is sent on its own; otherwise each selected child name is. With parent A
                // over a1 and a2, {a1} gives tags [a1] and {A} gives [A]; names absent from both
                // trees are dropped.
                pRealSelectedItems.clear();
                pRealSelectedItems.addAll(pSelectedItems);

                Set<String> tempTags = new HashSet<>();
                Set<String> tempEventKeywords = new HashSet<>();

                if (pTagCounts != null) for (Category category1 : pTagCounts) {
                    if (pSelectedItems.contains(category1.getName())) {
                        tempTags.add(category1.getName());
                    } else if (category1.getChildren() != null) {
                        for (Category category2 : category1.getChildren()) {
                            if (pSelectedItems.contains(category2.getName())) {
                                tempTags.add(category2.getName());
                            }
                        }
                    }
                }
                if (pEventKeywordCounts != null) for (Category category1 : pEventKeywordCounts) {
                    if (pSelectedItems.contains(category1.getName())) {
                        tempEventKeywords.add(category1.getName());
                    } else if (category1.getChildren() != null) {
                        for (Category category2 : category1.getChildren()) {
                            if (pSelectedItems.contains(category2.getName())) {
                                tempEventKeywords.add(category2.getName());
                            }
                        }
                    }
                }

                pParams.setTags(new ArrayList<>(tempTags));
                pParams.setEventKeywords(new ArrayList<>(tempEventKeywords));

                // GA.event label built like the mall one: "Tags^[x,y]^[k]" after ", " is collapsed
                // to ",".
                String label = "Tags^" + pParams.getTags().toString() + "^" + pParams.getEventKeywords().toString();
                label = label.replace(", ", ",");
                GA.event(GAEventCategory.ProductListView, GAEventAction.Filter, label);

                QueryBuilder queryBuilder = baseQueryBuilder(pParams);
                setPTopInfoString();
                showPTopInfo(pTopMsg);

                // Passing false makes the response keep the current tag lists, so the grid still
                // offers the same choices after filtering by them.
                loadItems(queryBuilder, false);
            }
        });

        pTagGridView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes clicks on header rows so DETAILS and KEYWORDS never
                // expand; other groups use the default expand and collapse.
                return v.getClass() == FilterHeaderCell_.class;
            }
        });
    }

    @Override
    public boolean onBackPressed() {

        // Only mall-mode containers are checked. In the mall list, false lets the caller handle
        // back; from the lineup or tag overlay, back closes to the list and is consumed.
        if (containerName == ContainerName.MallList) {
            return false;
        }

        if (containerName == ContainerName.Lineup || containerName == ContainerName.Tag) {

            showButtonsEnabled();
            showContainer(mallListContainer);
        }

        return true;
    }


    /**
     * String list for one style level. Levels 1 and 3 get an "all" row inserted at index 0; level
     * 2 is shown as given.
     */
    class CategorySearchAdapter extends BaseItemAdapter<CategorytSearchCell, String> {

        private int depth = 0;


        public CategorySearchAdapter(List<String> items, int depth) {

            super(items);

            this.depth = depth;

            if (depth == 1 || depth == 3) {
                this.items.add(0, getString(R.string.all));
            }
        }

        /**
         * Replaces row 0, which is the "all" row for level 1 and level 3 adapters.
         */
        public void setFirstItemString(String preCategory) {

            items.set(0, preCategory + " " + getString(R.string.all));

        }

        @Override
        public CategorytSearchCell inflateView() {
            return CategorytSearchCell_.build(getActivity());
        }


        /**
         * Sets a click handler matching the adapter's level, then fades each row in with a 20 ms
         * step per position (row 5 starts after 100 ms); rows ignore clicks until their fade ends.
         */
        @Override
        public void bind(final CategorytSearchCell cell, final int position, final String item) {
            cell.bind(item);

            switch (depth) {

                case 1:
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Looks up the clicked top-level style's children. Without children
                            // the style is applied at once; with children the level-2 list opens
                            // and the button shows the trimmed name.
                            pFirstCategoryString01 = item;

                            ArrayList<String> depth02 = new ArrayList<>();

                            for (Category itemDepth01 : pStyles) {
                                if (itemDepth01.getName().equals(item)) {
                                    for (Category itemDepth02 : itemDepth01.getChildren()) {
                                        depth02.add(itemDepth02.getName());
                                    }
                                }
                            }

                            if (depth02.isEmpty()) {

                                showProductList(pCategoryBtn01, item, 1);
                                pCategoryBtn02.setText(getString(R.string.showDetails));

                            } else {

                                pFirstListAdapter02 = new CategorySearchAdapter(depth02, 2);
                                pFirstListView02.setAdapter(pFirstListAdapter02);
                                pFirstListAdapter02.notifyDataSetChanged();

                                pShowContainer(pFirstCategoryContainer02);
                                pCategoryBtn01.setText(stringCheck(item));
                            }

                            GA.event(GAEventCategory.ProductSearch, GAEventAction.Filter, "Depth1^" + item);
                        }
                    });

                    break;

                case 2:

                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A level-2 choice is applied directly, and the detail button's label
                            // is reset to its default.
                            pFirstCategoryString02 = item;

                            showProductList(pCategoryBtn01, item, 2);
                            pCategoryBtn02.setText(getString(R.string.showDetails));

                            GA.event(GAEventCategory.ProductSearch, GAEventAction.Filter, "Depth2^" + item);
                        }
                    });

                    break;

                case 3:
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A level-3 choice is applied and shown on the detail button.
                            pSecondCategoryString = item;

                            showProductList(pCategoryBtn02, item, 3);

                            GA.event(GAEventCategory.ProductSearch, GAEventAction.Filter, "Depth3^" + item);
                        }
                    });

                    break;
                default:
                    break;
            }

            Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fade.setStartOffset(position * 20);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cell.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cell.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            cell.startAnimation(fade);
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }
    }

    private void showProductList(TextView categoryBtn, String categoryString, int categoryDepth) {

        // Any category change drops the tag selection and the tag and event-keyword filters, and
        // the style filter is rebuilt below to hold at most one name.
        pSelectedItems.clear();
        pRealSelectedItems.clear();

        pParams.getTags().clear();
        pParams.getEventKeywords().clear();

        pShowButtonSelected(categoryBtn, false);
        pShowContainer(pProductListContainer);

        categoryBtn.setText(stringCheck(categoryString));

        pParams.getStyles().clear();

        pShowButtonsEnabled();

        if (categoryDepth == 1) { // 1depth 클릭에 따른  변화

            // The level-1 "all" row clears every level and adds no style filter.
            if (getString(R.string.all).equals(categoryString)) { // depth01에서 '전체'를 클릭했을때

                setSelectedCategory(false, false, false);
                setSelectedCategoryStrings(getString(R.string.all), "", "");

                pSavedFirstCategoryString = getString(R.string.all);
                pSavedSecondCategoryString = getString(R.string.showDetails);

                categoryBtn.setText(stringCheck(pSavedFirstCategoryString));

            } else { // depth01에서 아무스타일이나 클릭했을때

                setSelectedCategory(true, false, false);
                setSelectedCategoryStrings(pFirstCategoryString01, "", "");

                pParams.getStyles().add(categoryString);
                pSavedFirstCategoryString = categoryString;
            }

        } else if (categoryDepth == 2) { // 2depth에 의한 변화

            // The "<level-1 name> <all>" row filters by the level-1 style; any other row filters
            // by the level-2 name and marks level 2 chosen.
            if ((pFirstCategoryString01 + " " + getString(R.string.all)).equals(categoryString)) { // depth02에서 전체를 클릭했을때

                setSelectedCategory(true, false, false);
                setSelectedCategoryStrings(pFirstCategoryString01, categoryString, "");

                pParams.getStyles().add(pFirstCategoryString01);
                pSavedFirstCategoryString = categoryString;

            } else { // depth02에서 아무 스타일이나 클릭했을때

                setSelectedCategory(true, true, false);
                setSelectedCategoryStrings(pFirstCategoryString01, categoryString, "");

                pParams.getStyles().add(categoryString);
                pSavedFirstCategoryString = categoryString;
            }

        } else if (categoryDepth == 3) {

            // The "<level-2 name> <all>" row filters by the level-2 style; any other row filters
            // by the level-3 name and marks all three levels chosen.
            if ((pFirstCategoryString02 + " " + getString(R.string.all)).equals(categoryString)) { // depth03에서 '전체'를 클릭했을때

                setSelectedCategory(true, true, false);
                setSelectedCategoryStrings(pFirstCategoryString01, pFirstCategoryString02, categoryString);

                pParams.getStyles().add(pFirstCategoryString02);
                pSavedSecondCategoryString = categoryString;
                categoryBtn.setText(stringCheck(pSavedSecondCategoryString));

            } else { // depth02에 스타일 선택하고 depth03에서 아무거나 클릭

                setSelectedCategory(true, true, true);
                setSelectedCategoryStrings(pFirstCategoryString01, pFirstCategoryString02, pSecondCategoryString);

                pParams.getStyles().add(categoryString);
                pSavedSecondCategoryString = categoryString;
            }

        }

        // The new query resets paging to page 1 and clears the grid when its response arrives.
        QueryBuilder queryBuilder = baseQueryBuilder(pParams);

        loadItems(queryBuilder);

        setPTopInfoString();
        showPTopInfo(pTopMsg);

        // Tags were cleared above, so the new grid starts with nothing selected.
        pSelectedItems = new HashSet<>();
        pSelectedItems.addAll(pParams.getTags());
        pSelectedItems.addAll(pParams.getEventKeywords());
        pTagGridAdapter = new PTagGridAdapter();
        pTagGridView.setAdapter(pTagGridAdapter);
    }


    private void setSelectedCategory(boolean firstCategory01, boolean firstCategory02, boolean secondCategory) {

        pFirstCategorySelected01 = firstCategory01;
        pFirstCategorySelected02 = firstCategory02;
        pSecondCategorySelected = secondCategory;

    }

    private void setSelectedCategoryStrings(String first01, String first02, String second) {

        pFirstCategoryString01 = first01;
        pFirstCategoryString02 = first02;
        pSecondCategoryString = second;

    }

    class RecyclerProductAdapter extends RecyclerViewAdapterBase<ProductCell, Product> {

        public RecyclerProductAdapter(List<Product> items) {
            super(items);
        }

        @Override
        protected ProductCell onCreateItemView(ViewGroup parent, int viewType) {
            return ProductCell_.build(getActivity());
        }

        @Override
        protected void onBind(ProductCell view, final Product item, int position) {

            // Animates only positions at or beyond the furthest one already animated, then
            // advances that mark.
            boolean animate = false;

            if (position >= animatedItemIdx) {
                animate = true;
                animatedItemIdx = position;
            }
            view.setFromSearch(fromSearch);
            view.bind(item, getBaseActivity(), getAPI(), animate);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The GA.event label is the product id and mobile detail link joined by "^",
                    // with the price as a long value.
                    GA.event(fromSearch ? GAEventCategory.SearchResult : GAEventCategory.ProductListView, GAEventAction.ProductView, item.getId() + "^" + item.getProductDetailLinkMobile(), Long.valueOf(item.getProductPrice().longValue()));

                    // Tapping a product pushes a detail fragment for its id.
                    ProductDetailFragment fragment = ProductDetailFragment_.builder().productId(item.getId()).build();
                    fragment.setScreenName(ProductDetailFragment.ScreenName.ProductDetail);
                    getBaseActivity().push(fragment);
                }
            });
        }
    }

    public void loadItems(final QueryBuilder queryBuilder, boolean isStyleSearch) {

        // Both branches delegate the same way; only the flag that tells the response whether to
        // replace the tag lists differs.
        if (isStyleSearch == true) {
            this.isStyleSearch = true;
            loadItems(queryBuilder);
        } else {
            this.isStyleSearch = false;
            loadItems(queryBuilder);
        }

    }

    @Click(R.id.pGoTopButton)
    void goTopButtonClick() {

        // Posted so the scroll runs after any pending layout, for example right after the adapter
        // is cleared on a fresh query.
        pGridView.post(new Runnable() {
            @Override
            public void run() {
                pGridView.scrollToPosition(0);
                setGoTopButtonVisible(false, true);
            }
        });
    }


    void setGoTopButtonVisible(final boolean visible, boolean animate) {

        // The flag changes at once, before the fade finishes, so onScrolled does not start the
        // same transition again.
        isShowTopButton.set(visible);

        // fillAfter keeps the end alpha. The button is made visible when the fade starts and set
        // to GONE when a hide finishes; a zero duration applies the change at once.
        AlphaAnimation animation = new AlphaAnimation(visible == true ? 0 : 1, visible == true ? 1 : 0);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        animation.setFillEnabled(true);
        animation.setDuration(animate == true ? 300 : 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pGoTopButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pGoTopButton.setVisibility(visible == true ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        pGoTopButton.startAnimation(animation);
    }


    public synchronized void loadItems(final QueryBuilder queryBuilder) {
        // A call made while a request is running is dropped, not queued, so a filter change made
        // during a page load does not take effect.
        if (status.loadingLock.get() == true) {
            return;
        }

        status.loadingLock.set(true);

        // A given query means a fresh result set: page 1 and isEnd cleared. null means the next
        // page of pLastQuery.
        boolean reset = false;
        if (queryBuilder != null) {
            reset = true;
        }

        if (reset) {
            status.isEnd.set(false);
        }

        QueryBuilder pageQuery;

        if (queryBuilder != null) {
            status.currentPage = 1;
            pageQuery = queryBuilder;
        } else {
            // With no previous query, page loads build one from pParams and keep the current page
            // number rather than advancing it.
            if (pLastQuery == null) {
                pageQuery = baseQueryBuilder(pParams);
            } else {
                pageQuery = pLastQuery;
                (status.currentPage)++;
            }

            isMoreLoad = true;
        }

        // The page number is written into the shared builder, which is then kept as pLastQuery for
        // the next page.
        pageQuery.setPage(status.currentPage);
        pLastQuery = pageQuery;

        log.info(pageQuery.queryString());

        // Final copy so the callback knows whether this response starts a new result set.
        final boolean wasReset = reset;

        startProgress();
        getAPI().getProducts(pageQuery, new ApiResponse<ProductsResponse>() {
            @Override
            public void onSuccess(ProductsResponse result) {
                stopProgress();

                // A fresh result set scrolls to the top, resets the animation mark and the
                // download count, and empties the grid before appending.
                if (wasReset) {
                    goTopButtonClick();
                    animatedItemIdx = 0;
                    status.downloadedItemsCount = 0;
                    adapter.clear();
                }

                // The count includes products later skipped as invalid. With a total of 120 and 50
                // per page, the third page brings the count to 120 and marks the end.
                status.downloadedItemsCount += result.getProducts().size();

                if (result.getTotal() <= status.downloadedItemsCount) {
                    status.isEnd.set(true);
                }

                // Category and style trees are taken from the first response that has them and
                // kept across later queries.
                if (pCategories == null) {
                    pCategories = result.getCategoryCounts();
                }

                if (pStyles == null) {
                    pStyles = result.getStyleCounts();
                }

                // Tag lists are replaced only by the first page of a load that allows it, so
                // paging and tag filtering leave them alone.
                if (isMoreLoad == false && isStyleSearch == true) {

                    pTagCounts = result.getTagCounts();
                    pEventKeywordCounts = result.getEventKeywordCounts();

                }

                // header rows separate the tag block from the keyword block
                pSumCounts = new ArrayList<>();
                // The header names are exactly what PTagGridAdapter.getGroupView checks; header
                // categories have no children, so the grid gives them a single slot.
                if (pTagCounts != null && !pTagCounts.isEmpty()) {
                    Category category = new Category();
                    category.setName("DETAILS");
                    pSumCounts.add(category);
                    pSumCounts.addAll(pTagCounts);
                }
                if (pEventKeywordCounts != null && !pEventKeywordCounts.isEmpty()) {
                    Category category = new Category();
                    category.setName("KEYWORDS");
                    pSumCounts.add(category);
                    pSumCounts.addAll(pEventKeywordCounts);
                }

                // Both flags go back to their defaults so the next load starts from normal
                // behaviour.
                isStyleSearch = true;
                isMoreLoad = false;

                // Products failing isValid are skipped; each valid one is replaced by what
                // TossApp.dbHelper.get returns for it before being appended.
                for (Product item : result.getProducts()) {
                    if (item.isValid()) {
                        item = TossApp.dbHelper.get(item);
                        adapter.add(item);
                    }
                }

                // The lock is released only in the callbacks, so paging stays blocked until the
                // request finishes either way.
                status.loadingLock.set(false);
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();
                getAPI().baseErrorHandle(error, getActivity());
                // The next load asks for the failed page again.
                status.currentPage--;
                // A failed first page leaves currentPage at 0, so the next scroll-triggered load
                // increments it to 1 and asks for page 1 again.
                status.loadingLock.set(false);
            }
        });
    }

    public QueryBuilder baseQueryBuilder(FilterParams params) {

        // Assigns pParams as a side effect, so every query built here also becomes the product
        // filter used by later page loads.
        pParams = params;

        QueryBuilder queryBuilder = new QueryBuilder();
        // 50 products per page, starting at page 1; loadItems overwrites the page number.
        queryBuilder.setPagination(50, 1);

        if (params != null) {
            queryBuilder.setFilters(params);

            // Hot, update-time and the two price sorts add a server sort field; the other sort
            // types add none and leave the order to the server.
            FilterParams.SortType sortType = params.getSortType();
            switch (sortType) {
                case Hot:
                    queryBuilder.addSort("current_score", "desc");
                    break;

                case UpdateTime:
                    queryBuilder.addSort("updated_at", "desc");
                    break;

                case HighPrice:
                    queryBuilder.addSort("product_price", "desc");
                    break;

                case LowPrice:
                    queryBuilder.addSort("product_price", "asc");
                    break;

                default:
                    break;
            }
        }

        // Asks the server for counts; loadItems reads the total, category counts and tag counts
        // from the response.
        queryBuilder.setRawParam("count", "true");
        return queryBuilder;
    }

    public boolean pIsProductList() {

        return pContainerName == PContainerName.ProductList;
    }

    private void pHideContainers() {

        pProductListContainer.setVisibility(View.GONE);
        pFirstCategoryContainer01.setVisibility(View.GONE);
        pFirstCategoryContainer02.setVisibility(View.GONE);
        pSecondCategoryContainer.setVisibility(View.GONE);
        pLineupContainer.setVisibility(View.GONE);
        pTagContainer.setVisibility(View.GONE);
    }

    /**
     * Hides every product container, shows the given one and copies its tag into pContainerName;
     * showing the tag container rebuilds its adapter so check states are redrawn.
     */
    private void pShowContainer(View v) {

        pHideContainers();
        v.setVisibility(View.VISIBLE);
        Object tag = v.getTag();
        if (tag != null) {
            pContainerName = (PContainerName) tag;
        }

        if (v == pProductListContainer) {
            pIsProductList = true;
        } else {
            pIsProductList = false;
        }
        if (v == pTagContainer) {
            pTagGridAdapter = new PTagGridAdapter();
            pTagGridView.setAdapter(pTagGridAdapter);

        }


    }

    /**
     * Also sets both category buttons back to Off with the down arrow and normal weight, which is
     * why a list reached afterwards is treated as closed.
     */
    private void pShowButtonsEnabled() {
        int clear = getResources().getColor(R.color.Clear);

        pCategoryBtn01.setTag(ViewStatus.ViewIsOff);
        pCategoryBtn01.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tgl_down_white), null);
        pCategoryBtn01.setClickable(true);
        pCategoryBtn01.setAlpha(1);
        pCategoryBtn01.setBackgroundColor(clear);
        pCategoryBtn01.setTypeface(null, Typeface.NORMAL);

        pCategoryBtn02.setTag(ViewStatus.ViewIsOff);
        pCategoryBtn02.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tgl_down_white), null);
        pCategoryBtn02.setClickable(true);
        pCategoryBtn02.setAlpha(1);
        pCategoryBtn02.setBackgroundColor(clear);
        pCategoryBtn02.setTypeface(null, Typeface.NORMAL);

        pLineupBtn.setClickable(true);
        pLineupBtn.setAlpha(1);
        pLineupBtn.setBackgroundColor(clear);

        pTagBtn.setClickable(true);
        pTagBtn.setAlpha(1);
        pTagBtn.setBackgroundColor(clear);

    }

    /**
     * Same reset of both category buttons, plus dimming every control to 0.4 and making it
     * unclickable.
     */
    private void pShowButtonsDisabled() {
        int clear = getResources().getColor(R.color.Clear);
        pCategoryBtn01.setTag(ViewStatus.ViewIsOff);
        pCategoryBtn01.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tgl_down_white), null);
        pCategoryBtn01.setClickable(false);
        pCategoryBtn01.setAlpha(0.4f);
        pCategoryBtn01.setBackgroundColor(clear);
        pCategoryBtn01.setTypeface(null, Typeface.NORMAL);

        pCategoryBtn02.setTag(ViewStatus.ViewIsOff);
        pCategoryBtn02.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tgl_down_white), null);
        pCategoryBtn02.setClickable(false);
        pCategoryBtn02.setAlpha(0.4f);
        pCategoryBtn02.setBackgroundColor(clear);
        pCategoryBtn02.setTypeface(null, Typeface.NORMAL);

        pLineupBtn.setClickable(false);
        pLineupBtn.setAlpha(0.4f);
        pLineupBtn.setBackgroundColor(clear);

        pTagBtn.setClickable(false);
        pTagBtn.setAlpha(0.4f);
        pTagBtn.setBackgroundColor(clear);
    }

    private void pShowButtonSelected(View v, boolean selected) {
        pShowButtonsDisabled();
        v.setClickable(true);
        v.setAlpha(1);
        v.setBackgroundColor(Color.parseColor("#AB3538"));

        // selected true marks the category button on, with an up arrow and bold text. false
        // marks it off again after pShowButtonsDisabled has reset both.
        if (v == pCategoryBtn01 || v == pCategoryBtn02) {
            TextView tv = (TextView) v;

            if (selected) {
                tv.setTag(ViewStatus.ViewIsOn);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tgl_up_white), null);
                tv.setTypeface(null, Typeface.BOLD);
            } else {
                tv.setTag(ViewStatus.ViewIsOff);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tgl_down_white), null);
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Maps a sort type to its product radio id, falling back to the update radio; checking it
     * updates pSelectedSortType through the listener.
     */
    public void setPRadioSelected(FilterParams.SortType sortType) {
        int id = R.id.p_lineup_radio_update;

        switch (sortType) {
            case Hot:
                id = R.id.p_lineup_radio_hot;
                break;
            case HighPrice:
                id = R.id.p_lineup_radio_highprice;
                break;
            case LowPrice:
                id = R.id.p_lineup_radio_lowprice;
                break;

            case UpdateTime:
                id = R.id.p_lineup_radio_update;
                break;

            case NameAsc:
                id = R.id.p_lineup_radio_name_asc;
                break;

            case Count:
                id = R.id.p_lineup_radio_count;
                break;

            case Toss:
                id = R.id.p_lineup_radio_update_toss;
                break;
        }

        ((RadioButton) getView().findViewById(id)).setChecked(true);
    }

    // 창 내 상단부분에서 text가 동적으로 나왔다가 없어지도록 하는것
    AnimatorSet pAnimatorSet;

    /**
     * A null message shows the "all" string. Any message given, including one-off notices, becomes
     * pTopMsg and is replayed by later calls that pass pTopMsg.
     */
    public void showPTopInfo(String msg) {

        if (pTopInfoTextView == null) return;
        if (msg == null) {
            pTopMsg = getString(R.string.all);
        } else {
            pTopMsg = msg;
        }

        // Listeners are removed before end and cancel so the old set cannot hide the view after
        // the new text is set.
        if (pAnimatorSet == null) {
            pAnimatorSet = new AnimatorSet();
        } else {
            pAnimatorSet.removeAllListeners();
            pAnimatorSet.end();
            pAnimatorSet.cancel();
            pAnimatorSet = new AnimatorSet();
        }

        pTopInfoTextView.setText(pTopMsg);
        // Same timing as the mall banner: 300 ms delay, 300 ms fade in, 2500 ms hold, 300 ms fade
        // out.
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(pTopInfoTextView, View.ALPHA, 0f, 1f);
        alphaIn.setStartDelay(300);
        alphaIn.setDuration(300);

        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(pTopInfoTextView, View.ALPHA, 1f, 0f);
        alphaOut.setDuration(300);
        alphaOut.setStartDelay(2500);

        pAnimatorSet.playSequentially(alphaIn, alphaOut);
        pAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                pTopInfoTextView.setAlpha(0f);
                pTopInfoTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pTopInfoTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                pTopInfoTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        pAnimatorSet.start();
    }

    // 스타일 찾은 경우 텍스트 관련 관리를 함.
    public void setPTopInfoString() {

        // Joins the chosen levels. "Tops", "Shirts" and no level 3 with committed tag linen give
        // "Tops > Shirts   + linen"; tags follow HashSet order.
        if ("".equals(pFirstCategoryString01)) {
            pTopMsg = getString(R.string.all);
        } else if ("".equals(pFirstCategoryString02)) {
            pTopMsg = pFirstCategoryString01;
        } else if ("".equals(pSecondCategoryString)) {

            pTopMsg = pFirstCategoryString01 + " > " + pFirstCategoryString02;

        } else {
            pTopMsg = pFirstCategoryString01 + " > " + pFirstCategoryString02 + " > " + pSecondCategoryString;
        }

        if (pRealSelectedItems != null && pRealSelectedItems.size() > 0) {
            for (String item : pRealSelectedItems) {
                String arrow = " + ";
                pTopMsg = pTopMsg + "  " + arrow + item;
            }
        }
    }


    public String stringCheck(String str) {

        String returnString = "";

        // Null or empty input returns "".
        if (str == null || str.isEmpty() || "".equals(str)) {
            return returnString;
        }

        // Both category buttons are trimmed against pCategoryBtn01's width, less its padding and
        // its right drawable, which the enable and disable helpers always set.
        TextView tv = (TextView) getView().findViewById(R.id.pCategoryBtn01);
        Paint myPaint = tv.getPaint();
        float maxWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight() - tv.getCompoundDrawables()[2].getMinimumWidth();

        if (str.length() == myPaint.breakText(str, true, maxWidth, null)) {
            return str;

        } else {
            // Finds the first prefix that no longer fits with ".." appended. If "ABC.." fits but
            // "ABCD.." does not, cut is 3 and the result is "ABC.."; before layout the width is 0,
            // cut stays 0 and the full string is returned.
            int cut = -1;

            for (int i = 0; i < str.length(); i++) {
                String textToMeasure = str.substring(0, i + 1) + "..";
                int fitCount = myPaint.breakText(textToMeasure, true, maxWidth, null);

                if (textToMeasure.length() != fitCount) {
                    cut = i;
                    break;
                }
            }

            if (cut > 0) {
                returnString = str.substring(0, cut) + "..";
            } else {
                returnString = str;
            }

            return returnString;

        }
    }


    /**
     * Groups come from pSumCounts. In each group's grid, slot 0 is the group itself or a
     * select-all entry, and slots 1 to n are its children.
     */
    class PTagGridAdapter extends ExpandableGridAdapter {

        @Override
        public int getGridColumnNum() {
            return 2;
        }

        @Override
        public int getGridChildrenCount(int groupPosition) {
            // Child count plus one for slot 0; headers and childless categories get one slot.
            List<Category> children = pSumCounts.get(groupPosition).getChildren();
            return children == null ? 1: children.size() + 1;
        }


        @Override
        public GridView gridViewInflate() {
            GridView grid = new GridView(getActivity());
            grid.setNumColumns(2);

            return grid;
        }


        @Override
        public int getGroupCount() {

            // Zero until the first response builds pSumCounts.
            return pSumCounts == null ? 0 : pSumCounts.size();
        }

        @Override
        public TreeModel getGroup(int groupPosition) {
            return pSumCounts.get(groupPosition);
        }

        @Override
        public TreeModel getChild(int groupPosition, int childPosition) {
            // Slot 0 has no child of its own; getGridChildView uses the group in its place.
            if (childPosition == 0) {
                return null;
            }
            return (TreeModel) getGroup(groupPosition).getChildren().get(childPosition-1);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return (groupPosition * 10000) + childPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final TreeModel item = getGroup(groupPosition);
            View view = null;

            // Headers are recognised by their names. Because header and group views share the
            // recycle pool, a recycled view is reused only if its class matches, otherwise a new
            // cell is built.
            if("DETAILS".equals(item.getText()) || "KEYWORDS".equals(item.getText())) {

                final FilterHeaderCell cell;

                if (convertView == null) {
                    cell = FilterHeaderCell_.build(getActivity());
                } else {
                    if (convertView.getClass() != FilterHeaderCell_.class) {
                        cell = FilterHeaderCell_.build(getActivity());
                    } else {
                        cell = (FilterHeaderCell) convertView;
                    }
                }

                cell.bind(item.getText());

                view = cell;
            } else {
                final FilterGroupCell cell;

                if (convertView == null) {
                    cell = FilterGroupCell_.build(getActivity());
                } else {
                    if (convertView.getClass() != FilterGroupCell_.class) {
                        cell = FilterGroupCell_.build(getActivity());
                    } else {
                        cell = (FilterGroupCell) convertView;
                    }

                }

                cell.bind(item, isExpanded);

                view = cell;
            }

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getGridChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
            final FilterChildCell cell;
            if (convertView == null) {
                cell = FilterChildCell_.build(getActivity());
            } else {
                cell = (FilterChildCell) convertView;
            }

            // The select-all label and a count of -1 are kept only for slot 0 of a group with
            // children.
            String title = getString(R.string.filterMenu_selectAll);
            Integer count = -1;
            boolean isSelected = true;

            final TreeModel pItem = getGroup(groupPosition);

            List<TreeModel> children = pItem.getChildren() == null ? new ArrayList<TreeModel>() : pItem.getChildren();
            boolean hasChildren = children != null && children.size() >= 1;

            final TreeModel item = childPosition == 0? pItem : getChild(groupPosition, childPosition);

            // Select-all shows checked when every child is selected or the group's own name is.
            if (hasChildren && childPosition == 0) {
                for (TreeModel child : children) {
                    if (!pSelectedItems.contains(child.getText())) {
                        isSelected = false;
                        break;
                    }
                }

                if (pSelectedItems.contains(pItem.getText())) {
                    isSelected = true;
                }
            } else {
                title = item.getText();
                count = item.getCount();
                // Any other slot shows checked when its own text or its group's name is selected;
                // for a childless group, slot 0 is the group itself.
                if (!pSelectedItems.contains(item.getText()) && !pSelectedItems.contains(pItem.getText())) {
                    isSelected = false;
                } else {
                    isSelected = true;
                }
            }

            cell.bind(title, count, isSelected, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkbox = (CheckBox) v;

                    // Checking select-all replaces the children with the group name. Checking a
                    // child adds it, and once every child is present they are collapsed into the
                    // group name: with group A over a1 and a2, picking a1 then a2 leaves {A}.
                    boolean isAllButton = childPosition == 0 && hasChildren;
                    final boolean isAllSelected = hasChildren && pSelectedItems.contains(pItem.getText());

                    if (checkbox.isChecked()) {
                        if (isAllButton) {
                            for (TreeModel category : children) {
                                pSelectedItems.remove(category.getText());
                            }

                            pSelectedItems.add(pItem.getText());
                        } else {
                            pSelectedItems.add(item.getText());

                            boolean isUnSelectedItemFound = false;
                            for (TreeModel category : children) {
                                if (!pSelectedItems.contains(category.getText())) {
                                    isUnSelectedItemFound = true;
                                }
                            }

                            if (!isUnSelectedItemFound) {

                                for (TreeModel category : children) {
                                    pSelectedItems.remove(category.getText());
                                }

                                pSelectedItems.add(pItem.getText());
                            }
                        }

                    } else {
                        // Unchecking inside a fully selected group first expands it into its
                        // children, then removes the group and the clicked item: unchecking a1
                        // while {A} is held leaves {a2}. Unchecking select-all removes every child
                        // and the group.
                        if (hasChildren) {
                            for (TreeModel category : children) {
                                if (isAllSelected) {
                                    pSelectedItems.add(category.getText());
                                }

                                if (isAllButton) {
                                    pSelectedItems.remove(category.getText());
                                }
                            }

                            pSelectedItems.remove(pItem.getText());
                        }

                        pSelectedItems.remove(item.getText());

                    }

                    // Redraws every cell so select-all and sibling check states follow the new
                    // selection.
                    pTagGridAdapter.notifyDataSetChanged();
                }
            });


            return cell;
        }

        /**
         * Expands each group whose own name is a committed item or that has a child with that
         * name. Headers have a single slot, so only their name is compared.
         */
        public void groupExpand() {
            for (String item : pRealSelectedItems) {
                int gc = getGroupCount();
                for (int idx = 0; idx < gc; idx++) {
                    int cc = getGridChildrenCount(idx);

                    if (item.equals(getGroup(idx).getText())) {
                        pTagGridView.expandGroup(idx);
                        break;
                    } else {
                        for (int childIdx = 1; childIdx < cc; childIdx++) {
                            getChild(idx, childIdx);
                            if (item.equals(getChild(idx, childIdx).getText())) {
                                pTagGridView.expandGroup(idx);
                                break;
                            }
                        }

                    }
                }
            }
        }
    }

}
