/*
 * Lets the user pick filter values and a sort order, then returns the updated FilterParams to the
 * caller. onAfterViews runs in one of two modes: in mall-search mode it builds two synthetic
 * groups, demographics and keywords, and in the default category mode it reorders the passed
 * categories by a fixed JSON ordering. Both modes seed a shared set of selected texts from the
 * incoming params. The inner adapter renders groups and grid cells from that set, and its click
 * handlers edit it. confirmClick turns the set back into the params and finishes with result code
 * 1, while the header back button finishes with RESULT_CANCELED.
 */
package kr.co.galdario.toss.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.structure.TossBaseFragmentActivity;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Demographic;
import kr.co.galdario.toss.models.Keyword;
import kr.co.galdario.toss.models.TreeModel;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.utils.views.ExpandableGridAdapter;
import kr.co.galdario.toss.views.cells.FilterChildCell;
import kr.co.galdario.toss.views.cells.FilterChildCell_;
import kr.co.galdario.toss.views.cells.FilterGroupCell;
import kr.co.galdario.toss.views.cells.FilterGroupCell_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_filter)
public class FilterActivity extends TossBaseFragmentActivity {

    @Extra
    List<Category> categories;

    @ViewById(R.id.header)
    TossBaseHeaderView header;

    @SystemService
    LayoutInflater inflater;

    @ViewById(R.id.expandableGridView)
    ExpandableListView gridView;

    @Extra
    List<Demographic> demographics;

    @Extra
    List<Keyword> keywords;

    @Extra
    FilterParams filterParams;

    @Extra
    ScreenName screenName;

    /**
     * Texts of the currently ticked items, shared by the adapter's rendering and its click
     * handlers and created in onAfterViews. In category mode a parent's text stands for all of its
     * children, and while it is present the children's own texts are kept out of the set.
     */
    Set<String> selectedItems;

    /**
     * Synthetic group nodes that exist only in mall-search mode; the adapter serves them as group
     * 0 and group 1.
     */
    Demographic mallDemographic;
    Keyword mallKeyword;

    public void setScreenName(ScreenName screenName) {
        this.screenName = screenName;
    }

    @Override
    public String screenName() {
        return screenName.toString();
    }

    @Extra
    boolean isMallSearch = false;

    @Extra
    boolean isTossFilter = false;

    /**
     * Created with the activity, but its methods read categories, mallDemographic, mallKeyword and
     * selectedItems, so it is only attached to the list after onAfterViews has filled those.
     */
    FilterGridAdapter adapter = new FilterGridAdapter();

    boolean isInitLevel = false;

    TextView filterTitleTextView;
    RadioGroup radioGroup;

    public enum ScreenName {
        ProductFilter,
        MallFilter,
        MyTOSSFilter,
        SearchMallsFilter
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the screen name straight from the launching intent under the key "screenName", so
        // screenName() has a value once onCreate has run.
        screenName = (ScreenName) getIntent().getSerializableExtra("screenName");
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        header.setTitle(getString(R.string.headerTitle_filter));
        // Nothing from selectedItems is copied into filterParams on this path; that only happens
        // in confirmClick.
        header.addButton(true, R.drawable.comm_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No params are returned.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // In mall-search mode demographic and keyword selections share one set, so a text present
        // in both incoming lists is stored once.
        if (isMallSearch) {
            selectedItems = new HashSet<String>();
            selectedItems.addAll(filterParams.getDemographics());
            selectedItems.addAll(filterParams.getKeywords());

            // Each list is wrapped in one parent node titled by a string resource, and these two
            // nodes become the fixed groups.
            mallKeyword = new Keyword(getString(R.string.filterMenu_keyword), keywords);
            mallDemographic = new Demographic(getString(R.string.filterMenu_demographics), demographics);
        }
        else {
            // Category mode seeds the set from the incoming category texts; note that the sorting
            // below matches on getName while selection matches on getText.
            selectedItems = new HashSet<String>(filterParams.getCategories());

            // Display order of the top-level categories and of their children
            String pivotJson = "" +
                "{\"top\":[\"아우터\",\"점프수트\",\"드레스 / 원피스\",\"투피스\",\"상의\",\"상의디자인\",\"하의\",\"스커트디자인\",\"트레이닝(츄리닝)\",\"코디세트\",\"핏\",\"길이\",\"패턴\",\"소재\",\"포인트\",\"백 (가방)\",\"슈즈(신발)\",\"슈즈디자인\",\"굽높이\",\"액세서리\",\"속옷(언더웨어)\",\"수영복\",\"가발\",\"화장품\",\"여름\",\"키워드\"],"+

                "\"children\":{"+

                "\"아우터\":[\"가디건\",\"집업\",\"후디(후드)\",\"블레이저\",\"자켓\",\"청자켓\",\"코트\",\"트렌치코트(바바리)\",\"라이더자켓\",\"점퍼\",\"바람막이\",\"블루종\",\"야구점퍼\",\"항공점퍼\",\"사파리\",\"야상\",\"패딩\",\"무스탕\",\"보드점퍼\",\"베스트(조끼)\",\"망토 / 케이프\",\"기타\"],"+
                "\"점프수트\":[\"오버롤\"],"+
                "\"드레스 / 원피스\":[], "+
                "\"투피스\":[], "+

                "\"상의\":[\"크롭탑\",\"탱크탑\",\"민소매\",\"뷔스티에\",\"크롭티\",\"티셔츠\",\"블라우스 / 셔츠\",\"청남방\",\"맨투맨\",\"니트\",\"스웨터\",\"기타 상의\"],"+
                "\"상의디자인\":[\"반팔\",\"랩스타일\",\"슬리브리스\",\"시스루\",\"셔링\",\"페플럼\",\"플리츠\",\"후드\",\"오프숄더\",\"라운드넥\",\"보트넥\",\"브이넥\",\"차이나넥\",\"헨리넥\",\"하이넥\",\"폴라\",\"반폴라\",\"터틀넥\",\"홀터넥\"],"+
                "\"하의\":[\"팬츠\",\"숏팬츠\",\"슬랙스\",\"와이드팬츠\",\"보드팬츠\",\"큐롯팬츠\",\"스커트(치마)\",\"스타킹\",\"레깅스\",\"치마레깅스\"],"+
                "\"스커트디자인\":[\"랩스타일\",\"머메이드\",\"스모크밴딩\",\"펜슬\",\"플레어\",\"플리츠\",\"A라인\",\"H라인\"],"+
                "\"트레이닝(츄리닝)\":[],"+
                "\"코디세트\":[],"+

                "\"핏\":[\"슬림핏\",\"박스핏\",\"가오리핏\",\"루즈핏\",\"스키니핏\",\"레귤러핏\",\"부츠핏\",\"배기핏\"],"+
                "\"길이\":[\"발목(기장)\",\"무릎(기장)\",\"허벅지(기장)\",\"크롭\",\"숏\",\"롱\",\"언발란스\",\"하이웨이스트\",\"하이팬츠\"],"+
                "\"패턴\":[\"도트\",\"레오파드\",\"스트라이프\",\"아가일\",\"에스닉\",\"지브라\",\"체크\",\"카모플라쥬\",\"페이즐리\",\"플라워\",\"하운즈투스\",\"기타\"],"+
                "\"소재\":[\"가죽\",\"골지\",\"기모\",\"네오프렌\",\"니트\",\"데님(청)\",\"레이스\",\"린넨\",\"벨벳\",\"송치\",\"쉬폰\",\"스웨이드\",\"실크\",\"앙고라\",\"에나멜\",\"울\",\"인조가죽\",\"져지\",\"캐시미어\",\"코듀로이(골덴)\",\"코팅진\",\"트위드\",\"퍼\",\"후리스(플리스)\"],"+
                "\"포인트\":[\"디스트로이드(찢청)\",\"리본\",\"멜빵\",\"비즈\",\"수술\",\"스터드 (찡)\",\"스팽글\",\"아플리케\",\"와펜\",\"자수\",\"캐릭터\",\"큐빅\",\"태슬\",\"펀칭\",\"프린지\",\"프릴\"],"+
                "\"백 (가방)\":[\"핸드백\",\"미니백\",\"클러치\",\"토트백\",\"숄더백\",\"크로스백\",\"메신저백\",\"버킷백\",\"체인백\",\"쇼퍼백\",\"에코백\",\"캔버스백\",\"백팩\",\"캐리어\",\"지갑\",\"파우치\",\"기타 백\"],"+
                "\"슈즈(신발)\":[\"플랫\",\"힐\",\"로퍼\",\"옥스포드\",\"스니커즈\",\"슬립온\",\"하이탑\",\"부티\",\"워커\",\"부츠\",\"앵클부츠\",\"미들부츠\",\"롱부츠\",\"어그부츠\",\"패딩부츠\",\"샌들\",\"슬리퍼\",\"플립플롭(쪼리)\",\"키높이\",\"기타 슈즈\"],"+
                "\"슈즈디자인\":[\"스틸레토\",\"가보시\",\"글래디에이터\",\"레이스업\",\"스트랩\",\"웨지\",\"슬링백\",\"뮬\",\"오픈토\",\"에스빠드류\",\"하이힐\",\"메리제인\"],"+
                "\"굽높이\":[\"킬힐(10cm이상)\",\"높은굽(7~9cm)\",\"중간굽(4~6cm)\",\"낮은굽(1~3cm)\"],"+
                "\"액세서리\":[\"헤어밴드\",\"헤어끈\",\"헤어핀\",\"안경\",\"선글라스\",\"고글\",\"시계\",\"양말\",\"장갑\",\"글러브\",\"스카프/머플러\",\"숄\",\"멜빵\",\"벨트\",\"모자\",\"비니\",\"페도라\",\"썬캡\",\"스냅백\",\"야구모자\",\"캠프캡\",\"버킷햇\",\"파나마햇\",\"플로피햇\",\"브로치\",\"초커\",\"귀걸이\",\"목걸이\",\"팔찌\",\"발찌\",\"반지\",\"세트\",\"네일\",\"키홀더\",\"폰케이스\",\"기타 액세서리\"],"+
                "\"속옷(언더웨어)\":[\"A컵/B컵\",\"A컵/C컵\",\"A컵/B컵/C컵\",\"A컵/B컵/C컵/D컵\",\"A컵\",\"B컵\",\"C컵\",\"세트\",\"브라\",\"팬티\",\"슬립\",\"보정\",\"코르셋\",\"올인원 / 바디수트\",\"내복\",\"홈웨어 / 이지웨어\",\"파자마\",\"커플\",\"남자\"],"+
                "\"수영복\":[\"래쉬가드\",\"랩스커트\",\"수영복(원피스)\",\"비키니\",\"탱키니\",\"래쉬가드 (상의)\",\"래쉬가드 (하의)\",\"수영복 (상의)\",\"수영복 (하의)\",\"기타용품\"],"+
                "\"가발\":[\"전체가발\",\"부분가발\",\"붙임머리\",\"여성\",\"남성\",\"코스프레\",\"헤어관리\",\"가발관리\"],"+
                "\"화장품\":[\"클렌징\",\"페이스\",\"Cheek\",\"Eye\",\"Lip\",\"바디\",\"네일\",\"브러쉬\",\"기타\"],"+
                "\"여름\":[],"+
                "\"키워드\":[\"한복\",\"세일상품\",\"커플룩\",\"오피스룩\",\"데이트룩\",\"토스이벤트\",\"마르살라\"]"+
                "}"+
            "}";

            // Gson fills FilterOrder.top with the top-level order and FilterOrder.children with
            // one ordered list per top-level name.
            final FilterOrder order = new Gson().fromJson(pivotJson, FilterOrder.class);

            // Sorts the caller-supplied list in place, and both the adapter and the expansion loop
            // further down index categories in this sorted order. A name's rank is its index in
            // top; a name not found gets Integer.MAX_VALUE, so a category at index 2 sorts before
            // any unlisted one. Collections.sort is stable, so unlisted categories keep their
            // incoming relative order at the end.
            Collections.sort(categories, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    Integer l = order.top.indexOf(lhs.getName());
                    Integer r = order.top.indexOf(rhs.getName());

                    if (l == -1) l = Integer.MAX_VALUE;
                    if (r == -1) r = Integer.MAX_VALUE;

                    return l.compareTo(r);
                }
            });

            for (Category category : categories) {
                // Only categories named in the children map, with a children list, get their
                // children reordered. The rest keep the order they arrived in.
                if (order.children.containsKey(category.getName()) && category.getChildren() != null) {
                    final List<String> array = order.children.get(category.getName());

                    // Same ranking rule as the top level, using this category's own ordering list;
                    // child names missing from it sink to the end in arrival order.
                    Collections.sort(category.getChildren(), new Comparator<Category>() {
                        @Override
                        public int compare(Category lhs, Category rhs) {
                            Integer l = array.indexOf(lhs.getName());
                            Integer r = array.indexOf(rhs.getName());

                            if (l == -1) l = Integer.MAX_VALUE;
                            if (r == -1) r = Integer.MAX_VALUE;

                            return l.compareTo(r);
                        }
                    });
                }
            }
        }

        // The sort-order radio group lives in a list header inflated here, so it scrolls with the
        // filter groups; it is added to the list before setAdapter is called.
        View headerView = inflater.inflate(R.layout.part_filter_header_view, null);
        filterTitleTextView = (TextView) headerView.findViewById(R.id.headerTitleTextView);
        radioGroup = (RadioGroup) headerView.findViewById(R.id.filter_radio_group);

        gridView.addHeaderView(headerView);
        gridView.setAdapter(adapter);

        // Each checked radio writes its sort type directly into filterParams; an id not listed in
        // the switch leaves the sort type unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_highprice:
                        filterParams.setSortType(FilterParams.SortType.HighPrice);
                        break;
                    case R.id.radio_lowprice:
                        filterParams.setSortType(FilterParams.SortType.LowPrice);
                        break;
                    case R.id.radio_hot:
                        filterParams.setSortType(FilterParams.SortType.Hot);
                        break;
                    case R.id.radio_update:
                        filterParams.setSortType(FilterParams.SortType.UpdateTime);
                        break;
                    case R.id.radio_count:
                        filterParams.setSortType(FilterParams.SortType.Count);
                        break;
                    case R.id.radio_name_asc:
                        filterParams.setSortType(FilterParams.SortType.NameAsc);
                        break;
                    case R.id.radio_update_toss:
                        filterParams.setSortType(FilterParams.SortType.Toss);
                        break;
                }
            }
        });

        // Mall search hides the update-time option and relabels the two price options with
        // average-price strings; category mode instead hides the count and name options.
        if (isMallSearch) {
            headerView.findViewById(R.id.radio_update).setVisibility(View.GONE);
            ((RadioButton)headerView.findViewById(R.id.radio_highprice)).setText(getString(R.string.filterSort_avgHigh));
            ((RadioButton)headerView.findViewById(R.id.radio_lowprice)).setText(getString(R.string.filterSort_avgLow));
        }
        else {
            headerView.findViewById(R.id.radio_count).setVisibility(View.GONE);
            headerView.findViewById(R.id.radio_name_asc).setVisibility(View.GONE);
        }

        if (!isTossFilter) {
            headerView.findViewById(R.id.radio_update_toss).setVisibility(View.GONE);
        }

        headerView.findViewById(R.id.radio_update_toss).setVisibility(View.GONE);

        // Maps the current sort type to its radio button, defaulting to radio_update, which covers
        // UpdateTime. Because the listener above is already registered, checking the button here
        // fires it and writes the same sort type back.
        FilterParams.SortType st = filterParams.getSortType();

        int radioId = R.id.radio_update;

        switch (st) {
            case LowPrice:
                radioId = R.id.radio_lowprice;
                break;
            case HighPrice:
                radioId = R.id.radio_highprice;
                break;
            case Hot:
                radioId = R.id.radio_hot;
                break;
            case Count:
                radioId = R.id.radio_count;
                break;
            case NameAsc:
                radioId = R.id.radio_name_asc;
                break;
            case Toss:
                radioId = R.id.radio_update_toss;
                break;
        }

        ((RadioButton)headerView.findViewById(radioId)).setChecked(true);

        // Opens each group that holds at least one preselected item so current selections are
        // visible. In mall mode item texts are compared case-insensitively with the child texts,
        // and the isGroupExpanded checks skip a group already opened by an earlier item.
        if (isMallSearch) {
            for (String item : selectedItems) {
                if (gridView.isGroupExpanded(0) == false) {
                    for (Demographic tchild : mallDemographic.getChildren()) {
                        if (item.equalsIgnoreCase(tchild.getText())) {
                            gridView.expandGroup(0);
                            break;
                        }
                    }
                }

                if (gridView.isGroupExpanded(1) == false) {
                    for (Keyword tchild : mallKeyword.getChildren()) {
                        if (item.equalsIgnoreCase(tchild.getText())) {
                            gridView.expandGroup(1);
                            break;
                        }
                    }
                }
            }
        }
        else {
            // groupIndex follows the sorted categories, the same order the adapter uses for group
            // positions. A group opens when its own text is selected, meaning all children are
            // chosen, or when any child text is.
            int groupIndex = -1;
            for (Category category : categories) {
                ++groupIndex;

                if (selectedItems.contains(category.getText())) {
                    gridView.expandGroup(groupIndex);
                }
                else if (category.getChildren() != null) {
                    for (Category child : category.getChildren()) {
                        if (selectedItems.contains(child.getText())) {
                            gridView.expandGroup(groupIndex);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Click(R.id.confirmButton)
    public void confirmClick() {
        // In category mode the whole set becomes the new category list; HashSet gives no defined
        // order, and a parent text stands in for all of its children.
        if (!isMallSearch) {
            filterParams.setCategories(new ArrayList<String>(selectedItems));
        }
        else {
            // Mall mode rebuilds both lists from the set. An item goes to demographics if any
            // demographic text contains it as a substring, and to keywords likewise, so one item
            // can land in both lists or in neither.
            filterParams.getDemographics().clear();
            filterParams.getKeywords().clear();

            for (String item : selectedItems) {
                for (Demographic tmall : demographics) {
                    if (tmall.getText().contains(item)) {
                        filterParams.getDemographics().add(item);
                        break;
                    }
                }

                for (Keyword tmall : keywords) {
                    if (tmall.getText().contains(item)) {
                        filterParams.getKeywords().add(item);
                        break;
                    }
                }
            }
        }

        // The caller receives the edited params under the key "params" with result code 1.
        Intent intent = new Intent();
        intent.putExtra("params", filterParams);

        setResult(1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Gson target for the ordering JSON; the field names must match the JSON keys top and
     * children.
     */
    class FilterOrder {
        List<String> top;
        Map<String, List<String>> children;
    }

    class FilterGridAdapter extends ExpandableGridAdapter {

        @Override
        public int getGridColumnNum() {
            return 2;
        }

        /**
         * Number of grid cells for a group. Mall groups show one cell per child. A category with
         * children gets one extra leading select-all cell, so 3 children give 4 cells; a category
         * with a null children list gets a single cell for itself.
         */
        @Override
        public int getGridChildrenCount(int groupPosition) {
            int grid = 1;
            if (isMallSearch) {
                grid = getGroup(groupPosition).getChildren().size();
            }
            else {
                List<Category> children = categories.get(groupPosition).getChildren();
                grid = children == null ? 1 : children.size() + 1;
            }
            return grid;
        }

        /**
         * Two columns, matching getGridColumnNum.
         */
        @Override
        public GridView gridViewInflate() {
            GridView v = new GridView(FilterActivity.this);
            v.setNumColumns(2);
            return v;
        }

        /**
         * Mall mode always has exactly the demographics and keywords groups.
         */
        @Override
        public int getGroupCount() {
            return isMallSearch ? 2 : categories == null ? 0 : categories.size();
        }

        @Override
        public TreeModel getGroup(int groupPosition) {
            // In mall mode position 0 is the demographics node and any other position the keyword
            // node.
            return isMallSearch ? (groupPosition == 0) ? mallDemographic : mallKeyword : categories.get(groupPosition);
        }

        /**
         * In category mode grid position 0 is the select-all or self cell and yields null, so
         * position p maps to child p - 1; position 3 returns the child at index 2.
         */
        @Override
        public TreeModel getChild(int groupPosition, int childPosition) {
            TreeModel child;

            if (!isMallSearch) {
                child = childPosition == 0 ? null : (TreeModel) getGroup(groupPosition).getChildren().get(childPosition - 1);
            }
            else {
                List<TreeModel> children = getGroup(groupPosition).getChildren();
                child = (children.size() == 0) ? null : children.get(childPosition);
            }

            return child;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Packs both positions into one id: group 3, child 5 gives 30005. Ids stay distinct
            // while every group has fewer than 10000 cells.
            return groupPosition * 10000 + childPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            FilterGroupCell cell;

            // Reuses a recycled group cell when one is offered, otherwise builds a new one; bind
            // resets its content either way.
            if (convertView == null) {
                cell = FilterGroupCell_.build(FilterActivity.this);
            }
            else {
                cell = (FilterGroupCell) convertView;
            }

            // bind
            TreeModel item = getGroup(groupPosition);
            cell.bind(item, isExpanded);
            return cell;
        }

        /**
         * Called after every click, so each change to selectedItems is logged and all visible
         * cells rebind from the set.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            log.info(selectedItems.toString());
        }

        @Override
        public View getGridChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
            FilterChildCell cell;

            if (convertView == null) {
                cell = FilterChildCell_.build(FilterActivity.this);
            }
            else {
                cell = (FilterChildCell) convertView;
            }

            // bind
            final TreeModel pItem = getGroup(groupPosition);

            // These defaults describe the select-all cell: the select-all title, no count (-1) and
            // ticked.
            String title = getString(R.string.filterMenu_selectAll);
            Integer count = -1;
            boolean checked = true;

            final boolean hasChildren;
            final List<TreeModel> children = pItem.getChildren();
            final TreeModel model;

            // A null and an empty children list are treated alike, so a category with an empty
            // list behaves as one without children.
            hasChildren = children != null && children.size() != 0;

            if (isMallSearch) {
                TreeModel item = getChild(groupPosition, childPosition);

                model = item;

                title = item.getText();
                count = item.getCount();
                // A mall child also shows as ticked when its parent group's text is in the set,
                // though clicking only adds or removes the child's own text.
                checked = selectedItems.contains(item.getText()) || selectedItems.contains(pItem.getText());
            }
            else {

                TreeModel item;
                // With no children, position 0 is the only cell and shows the category itself,
                // bound like a normal item through the else branch below.
                if (childPosition == 0) {
                    item = pItem;
                }
                else {
                    item = getChild(groupPosition, childPosition);
                }

                model = item;

                // The select-all cell is ticked when every child text is selected, or when the
                // parent text is, which is how a full selection is stored.
                if (hasChildren && childPosition == 0) {
                    boolean isFullSelected = true;

                    for (TreeModel child : children) {
                        if (!selectedItems.contains(child.getText())) {
                            isFullSelected = false;
                            break;
                        }
                    }

                    if (selectedItems.contains(pItem.getText())) {
                        isFullSelected = true;
                    }

                    checked = isFullSelected;
                }
                else {
                    title = item.getText();
                    count = item.getCount();
                    checked = selectedItems.contains(item.getText()) || selectedItems.contains(pItem.getText());
                }
            }

            // The listener captures this cell's model and positions, and it reads the checkbox
            // state after the click has already toggled it.
            cell.bind(title, count, checked, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox checkbox = (CheckBox) v;

                    if (isMallSearch) {

                        if (checkbox.isChecked()) {
                            selectedItems.add(model.getText());
                        }
                        else {
                            selectedItems.remove(model.getText());
                        }
                    }
                    else {
                        // isFullSelected records whether the parent text stood in for all children
                        // before this click.
                        final boolean isAllButton = (childPosition == 0 && hasChildren);
                        final boolean isFullSelected = hasChildren && selectedItems.contains(pItem.getText());

                        if (checkbox.isChecked()) {

                            // Ticking select-all collapses the selection: the children's texts are
                            // dropped and only the parent text is kept.
                            if (isAllButton) {
                                for (TreeModel category : children) {
                                    selectedItems.remove(category.getText());
                                }

                                selectedItems.add(pItem.getText());
                            }
                            else {
                                // Ticking one child adds it, and if that completes the set of
                                // children they are all replaced by the parent text; for children
                                // a, b and c with {a, b} selected, ticking c gives {P}. Without
                                // children only the item's own text is added.
                                selectedItems.add(model.getText());

                                if (hasChildren) {
                                    boolean isUnSelectedItem = false;

                                    for (TreeModel category : children) {
                                        if (!selectedItems.contains(category.getText())) {
                                            isUnSelectedItem = true;
                                        }
                                    }

                                    if (!isUnSelectedItem) {
                                        for (TreeModel category : children) {
                                            selectedItems.remove(category.getText());
                                        }
                                        selectedItems.add(pItem.getText());
                                    }
                                }
                            }
                        }
                        else {
                            // Unticking first expands a stored parent text into all child texts,
                            // then drops them again when the select-all cell was clicked, and
                            // finally removes the parent text and the clicked item. With {P}
                            // standing for a, b and c, unticking b gives {a, c}; unticking
                            // select-all leaves none of this group's texts.
                            if (hasChildren) {
                                for (TreeModel category : children) {
                                    if (isFullSelected) {
                                        selectedItems.add(category.getText());
                                    }

                                    if (isAllButton) {
                                        selectedItems.remove(category.getText());
                                    }
                                }

                                selectedItems.remove(pItem.getText());
                            }

                            selectedItems.remove(model.getText());
                        }
                    }

                    // Rebinding every cell is what refreshes the select-all and sibling ticks
                    // after the set has been collapsed or expanded.
                    adapter.notifyDataSetChanged();
                }
            });

            return cell;
        }
    }
}
