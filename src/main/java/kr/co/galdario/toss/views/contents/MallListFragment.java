/*
 * Shows a searchable mall list with two overlay panels. One panel picks a sort order from radio
 * buttons; the other picks demographic and keyword tags from a two-group expandable grid.
 * onAfterViews normalizes the FilterParams, tags the three containers with their ContainerName and
 * wires every listener. Opening a panel dims the other toolbar controls. Confirming copies the
 * pending choice into params, hands params and the search text to the list view, rebuilds the info
 * line and re-enables the controls. Tag picks stay in selectedItems until confirm commits them to
 * realSelectedItems, and reopening the tag panel resets the working set from the committed one.
 */
package kr.co.galdario.toss.views.contents;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Demographic;
import kr.co.galdario.toss.models.Keyword;
import kr.co.galdario.toss.models.TreeModel;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.utils.views.ExpandableGridAdapter;
import kr.co.galdario.toss.views.cells.FilterChildCell;
import kr.co.galdario.toss.views.cells.FilterChildCell_;
import kr.co.galdario.toss.views.cells.FilterGroupCell;
import kr.co.galdario.toss.views.cells.FilterGroupCell_;
import kr.co.galdario.toss.views.etc.MallListView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mall_list)
public class MallListFragment extends TossNavigationFragment<TossNavigationActivity>
{
    // 쇼핑몰 리스트 분류를 보여주는 UI 상태
    public enum ContainerName
    {
        MallList,   // 쇼핑몰 리스트
        Lineup,     // 정렬 순서 변경
        Tag         // 태그 선택
    }

    public enum ViewStatus
    {
        ViewIsOn,
        ViewIsOff,
        ViewIsDisabled
    }

    /**
     * Base label for analytics; screenName() appends addedScreenName to it.
     */
    public enum ScreenName
    {
        MallList,
        TopMalls,
        TopMalls10,
        TopMalls20,
        TopMalls30,
    }

    // 검색어, 또는 태그로 가져오는 파라메터
    @FragmentArg FilterParams params;

    // 쇼핑몰 검색어 (텍스트)
    @ViewById(R.id.searchField) EditText mallSearchField;

    // 태그
    @ViewById(R.id.lineup_radio_group) RadioGroup radioGroup;
    @ViewById(R.id.lineupContainer) LinearLayout lineupContainer;
    @ViewById(R.id.tagGridView) ExpandableListView tagGridView;
    @ViewById(R.id.lineupBtn) ImageView lineupBtn;
    @ViewById(R.id.tagBtn) ImageView tagBtn;
    @ViewById(R.id.searchBtn) ImageButton searchBtn;
    @ViewById(R.id.mallListContainer) RelativeLayout mallListContainer;
    @ViewById(R.id.listView) MallListView listView;
    @ViewById(R.id.searchBox) RelativeLayout searchBox;

    /**
     * Tracks which panel is visible. showContainer sets it from the shown view's tag, and the two
     * toggle buttons and onBackPressed branch on it.
     */
    ContainerName containerName = ContainerName.MallList;
    /**
     * Sort choice pending in the radio group; it reaches params only when lineupConfirmButton is
     * pressed.
     */
    FilterParams.SortType selectedSortType = FilterParams.SortType.UpdateTime;
    /**
     * showContainer swaps in a fresh instance each time the tag panel is shown, and child click
     * listeners refresh whichever instance this field holds.
     */
    TagGridAdapter tagGridAdapter;
    // 검색에 대한 정보 보여주기
    @ViewById(R.id.topInfoTextView) TextView topInfoTextView;
    /**
     * Every showTopInfo call in this class is preceded by setTopInfoString, which overwrites this
     * value.
     */
    @FragmentArg String topMsg = null;

    // TOSS 로그 수집
    ScreenName screenName = ScreenName.MallList;
    /**
     * Joined to the screen name with " - "; null or empty means no suffix.
     */
    String addedScreenName = "";

    // 선택된 아이템
    Set<String> realSelectedItems;
    /**
     * realSelectedItems holds the committed tag names that feed params and the info line;
     * selectedItems is the working copy edited by the checkboxes while the tag panel is open.
     */
    Set<String> selectedItems;

    // 메뉴
    List<Keyword> keywords;
    /**
     * Both lists are read from listView here and re-read each time the tag panel opens.
     */
    List<Demographic> demographics;

    /**
     * Group nodes 0 (demographics) and 1 (keywords) of the tag grid, each wrapping its list under
     * a localized heading.
     */
    Keyword mallKeyword;
    Demographic mallDemographic;

    @ViewById(R.id.tagContainer) LinearLayout tagContainer;

    @ViewById(R.id.lineupConfirmButton) Button lineupConfirmButton;
    @ViewById(R.id.tagConfirmButton) Button tagConfirmButton;

    public void setContainerName(ContainerName containerName)
    {
        this.containerName = containerName;
    }


    public void setScreenName(ScreenName screenName)
    {
        this.screenName = screenName;
    }
    public void setAddedScreenName(String addedScreenName)
    {
        this.addedScreenName = addedScreenName;
    }

    @Override
    public String screenName()
    {
        String screenNameString = screenName.toString();

        // For example, TopMalls10 with suffix "Sale" gives "TopMalls10 - Sale", and with a null or
        // empty suffix gives "TopMalls10".
        return String.format("%s%s%s", screenNameString, addedScreenName != null && addedScreenName.length() != 0? " - " : "" ,addedScreenName == null ? "" : addedScreenName);
    }

    @Override
    protected void onAfterViews()
    {
        super.onAfterViews();

        getHeader().setTitle(getString(R.string.mallListTitle));

        // A missing argument yields fresh params sorted by name.
        if (params == null) {
            params = new FilterParams();
            params.setSortType(FilterParams.SortType.NameAsc);
        }

        // A null sort or UpdateTime falls back to NameAsc; the UpdateTime radio button is hidden
        // further down, so it could not be shown as checked.
        if (params.getSortType() == null || params.getSortType() == FilterParams.SortType.UpdateTime)
            params.setSortType(FilterParams.SortType.NameAsc);

        // The list view receives this params instance; the confirm handlers later mutate the same
        // object and pass it back.
        listView.init(getAPI(), getBaseActivity(), params);

        // showContainer reads these tags to update containerName, so a container without a tag
        // would leave the state unchanged.
        mallListContainer.setTag(ContainerName.MallList);
        lineupContainer.setTag(ContainerName.Lineup);
        tagContainer.setTag(ContainerName.Tag);

        // Only records the choice; an unknown id leaves selectedSortType as it was, and nothing is
        // applied until the confirm button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                switch (i)
                {
                    case R.id.lineup_radio_update: selectedSortType = FilterParams.SortType.UpdateTime; break;
                    case R.id.lineup_radio_update_toss: selectedSortType = FilterParams.SortType.Toss; break;
                    case R.id.lineup_radio_hot: selectedSortType = FilterParams.SortType.Hot; break;
                    case R.id.lineup_radio_highprice: selectedSortType = FilterParams.SortType.HighPrice; break;
                    case R.id.lineup_radio_lowprice: selectedSortType = FilterParams.SortType.LowPrice; break;
                    case R.id.lineup_radio_name_asc: selectedSortType = FilterParams.SortType.NameAsc; break;
                    case R.id.lineup_radio_count: selectedSortType = FilterParams.SortType.Count; break;
                }
            }
        });

        // Hides the update-time and toss options and relabels the two price options with the
        // average-price strings.
        getView().findViewById(R.id.lineup_radio_update).setVisibility(View.GONE);
        ((RadioButton)getView().findViewById(R.id.lineup_radio_highprice)).setText(getString(R.string.filterSort_avgHigh));
        ((RadioButton)getView().findViewById(R.id.lineup_radio_lowprice)).setText(getString(R.string.filterSort_avgLow));
        getView().findViewById(R.id.lineup_radio_update_toss).setVisibility(View.GONE);

        // Checking a button in the group runs the listener above when the check changes, which
        // keeps selectedSortType in step with params.
        setRadioSelected(params.getSortType());

        // Both sets start empty, so no tags are committed at startup.
        selectedItems = new HashSet<>();
        realSelectedItems = new HashSet<>();
        realSelectedItems.addAll(selectedItems);

        // The adapter reads mallDemographic and mallKeyword when the grid asks for groups, so it
        // may be created before those nodes are built below.
        tagGridAdapter = new TagGridAdapter();
        tagGridView.setAdapter(tagGridAdapter);

        keywords = listView.getKeywords();
        demographics = listView.getDemographics();

        mallKeyword = new Keyword(getString(R.string.filterMenu_keyword), keywords);
        mallDemographic = new Demographic(getString(R.string.filterMenu_demographics), demographics);

        // 검색어 포커스 상태 변경 관찰
        mallSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    searchBox.setBackgroundColor(Color.parseColor("#AB3538"));

                    // For example, a 400 px box with a 48 px button and 16 px right padding puts
                    // the button at x = 336.
                    float newX = searchBox.getWidth() - searchBtn.getWidth() - searchBox.getPaddingRight();
                    searchBtn.animate().x(newX).setDuration(400).start();

                    newX = searchBox.getPaddingLeft() + 0;
                    mallSearchField.animate().x(newX).setDuration(400).start();
                } else {

                    searchBox.setBackgroundColor(getResources().getColor(R.color.Clear));

                    if (mallSearchField.getText().toString().trim().length() == 0) {
                        searchBtn.setAnimation(null);

                        float newX = searchBox.getPaddingLeft() + 0;
                        searchBtn.animate().x(newX).setDuration(400).start();

                        // For example, left padding 16 and button width 48 put the field at x =
                        // 94, leaving 30 px of space after the button.
                        newX = searchBox.getPaddingLeft() + searchBtn.getWidth() + 30;
                        mallSearchField.animate().x(newX).setDuration(400).start();
                    }
                }
            }

        });

        // Toggles the tag panel: a press while it is showing closes it without committing;
        // otherwise it opens it.
        tagBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (containerName == ContainerName.Tag) {
                    showButtonsEnabled();
                    showContainer(mallListContainer);
                } else {
                    // Resetting the working set from the committed set discards checkbox changes
                    // made in a panel that was closed without confirming.
                    selectedItems.clear();
                    selectedItems.addAll(realSelectedItems);

                    // Re-reads both lists and rebuilds the group nodes so the grid shows the list
                    // view's current menus.
                    demographics = listView.getDemographics();
                    keywords = listView.getKeywords();

                    mallDemographic = new Demographic(getString(R.string.filterMenu_demographics), demographics);
                    mallKeyword = new Keyword(getString(R.string.filterMenu_keyword), keywords);

                    // showButtonSelected disables every toolbar control first, then re-enables
                    // only this button, so it stays usable to close the panel.
                    showButtonSelected(view, true);
                    showContainer(tagContainer);

                    tagGridAdapter.groupExpand();
                    tagGridAdapter.notifyDataSetChanged();
                }
            }
        });

        // The radio group is reset to the applied sort on every press, so an unconfirmed radio
        // choice is dropped.
        lineupBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setRadioSelected(params.getSortType());

                if (containerName == ContainerName.Lineup) {
                    showButtonsEnabled();
                    showContainer(mallListContainer);
                } else {
                    showButtonSelected(view, true);
                    showContainer(lineupContainer);
                }
            }
        });

        lineupConfirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showContainer(mallListContainer);

                // The analytics label is the enum name of the chosen sort.
                GA.event(GAEventCategory.MallSearch, GAEventAction.Sort, selectedSortType.toString());

                params.setSortType(selectedSortType);
                listView.onActivityResult(params, mallSearchField.getText().toString());

                setTopInfoString();
                showTopInfo(topMsg);

                showButtonsEnabled();
            }
        });

        // Commits the working tag set and rebuilds the demographic and keyword filters from it.
        tagConfirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                realSelectedItems.clear();
                realSelectedItems.addAll(selectedItems);

                // Clearing first means tags unchecked since the last confirm drop out of the
                // filters.
                params.getDemographics().clear();
                params.getKeywords().clear();

                // Names are matched by substring of the item text. Each loop adds a name at most
                // once.
                for (String name : selectedItems) {

                    // A name that matches both a demographic and a keyword is added to both lists.
                    for (Demographic demo : demographics) {
                        if (demo.getText().contains(name)) {
                            params.getDemographics().add(name);
                            break;
                        }
                    }

                    for (Keyword key : keywords) {
                        if (key.getText().contains(name)) {
                            params.getKeywords().add(name);
                            break;
                        }
                    }
                }

                // For example, demographics [a, b] and keywords [c] give the label
                // "Tags^[a,b]^[c]" once ", " is collapsed to ",".
                String eventLabel = "Tags^" + params.getDemographics().toString() + "^" + params.getKeywords().toString();
                eventLabel = eventLabel.replace(", ", ",");
                GA.event(GAEventCategory.MallSearch, GAEventAction.Filter, eventLabel);

                // The panel is closed before the list reloads with the new params and the current
                // search text.
                showContainer(mallListContainer);
                listView.onActivityResult(params, mallSearchField.getText().toString());

                setTopInfoString();
                showTopInfo(topMsg);

                showButtonsEnabled();
            }
        });

        setTopInfoString();
        showTopInfo(topMsg);
    }

    /**
     * Forwards resume to the list view.
     */
    @Override
    public void onFragmentResume()
    {
        super.onFragmentResume();

        // Skips the call while the view field is still unset.
        if (listView != null)
            listView.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Acts only for the one request and result code pair checked here. It passes the intent's
        // "params" extra straight to the list view, leaving this fragment's params field and the
        // info line unchanged.
        if (requestCode == 5454 && resultCode == 1) {
            listView.onActivityResult((FilterParams) data.getSerializableExtra("params"), mallSearchField.getText().toString());
        }
    }

    // 검색 아래의 텍스트 한줄을 보여줌
    AnimatorSet animatorSet;

    /**
     * Runs from both the search button click and the field's editor action. It hides the soft
     * keyboard, searches with the trimmed text and logs that text to analytics.
     */
    @Click(R.id.searchBtn)
    @EditorAction(R.id.searchField)
    public void onMallSearchFieldEnter()
    {
        final String keyword = mallSearchField.getText().toString().trim();
        imm.hideSoftInputFromWindow(mallSearchField.getWindowToken(), 0);

        listView.search(keyword);

        GA.event(GAEventCategory.MallSearch, GAEventAction.Search, keyword);
    }

    /**
     * Maps a sort type to its radio button and checks it. It needs the fragment view to exist,
     * since the button is looked up through getView().
     */
    public void setRadioSelected(FilterParams.SortType sortType)
    {
        // Default target if the switch matches no case.
        int id = R.id.lineup_radio_update;

        switch (sortType) {
            case UpdateTime: id = R.id.lineup_radio_update; break;
            case Toss: id = R.id.lineup_radio_update_toss; break;
            case Hot: id = R.id.lineup_radio_hot; break;
            case LowPrice: id = R.id.lineup_radio_lowprice; break;
            case HighPrice: id = R.id.lineup_radio_highprice; break;
            case NameAsc: id = R.id.lineup_radio_name_asc; break;
            case Count: id = R.id.lineup_radio_count; break;
        }

        ((RadioButton)getView().findViewById(id)).setChecked(true);
    }

    ///////////////////////////////////////////////////
    // 태그 부분


    /*
    * 기능: 활성화 UI로 보여주기
    **/
    @SuppressWarnings("deprecation")
    private void showButtonSelected(View view, boolean changeAlpha)
    {
        // Dims and blocks the whole toolbar first, then restores clickability, full opacity and
        // the highlight colour on the given view alone.
        showButtonsDisabled();

        view.setClickable(true);
        view.setAlpha(1.0f);
        view.setBackgroundColor(Color.parseColor("#AB3538"));
    }

    /*
    * 기능: 비활성화 UI로 보여주기
    **/
    @SuppressWarnings("deprecation")
    public void showButtonsDisabled()
    {
        // While a panel is open, the search box and both panel buttons drop to 40% opacity and
        // ignore input. The text field is also made non-focusable so the keyboard cannot open.
        int color = getResources().getColor(R.color.Clear);

        mallSearchField.setClickable(false);
        mallSearchField.setEnabled(false);
        mallSearchField.setFocusable(false);
        mallSearchField.setFocusableInTouchMode(false);

        searchBtn.setClickable(false);
        searchBox.setClickable(false);
        searchBox.setAlpha(0.4f);
        searchBox.setBackgroundColor(color);

        lineupBtn.setClickable(false);
        lineupBtn.setAlpha(0.4f);
        lineupBtn.setBackgroundColor(color);

        tagBtn.setClickable(false);
        tagBtn.setAlpha(0.4f);
        tagBtn.setBackgroundColor(color);
    }

    /*
    * 기능: 다시 사용할 수 있는 UI로 보여주기
    **/
    @SuppressWarnings("deprecation")
    public void showButtonsEnabled()
    {
        // Exact inverse of showButtonsDisabled: full opacity, input restored and the highlight
        // cleared from all three controls.
        int color = getResources().getColor(R.color.Clear);

        mallSearchField.setClickable(true);
        mallSearchField.setEnabled(true);
        mallSearchField.setFocusable(true);
        mallSearchField.setFocusableInTouchMode(true);

        searchBtn.setClickable(true);
        searchBox.setClickable(true);
        searchBox.setAlpha(1.0f);
        searchBox.setBackgroundColor(color);

        lineupBtn.setClickable(true);
        lineupBtn.setAlpha(1.0f);
        lineupBtn.setBackgroundColor(color);

        tagBtn.setClickable(true);
        tagBtn.setAlpha(1.0f);
        tagBtn.setBackgroundColor(color);
    }

    /*
    * 기능: 이 클래스에서 관리하는 컨테이너들을 전부 숨깁니다
    **/
    public void hideContainers()
    {
        // Leaves no container visible until showContainer makes one visible again.
        mallListContainer.setVisibility(View.GONE);
        lineupContainer.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
    }

    /*
    * 기능: 선택된 컨테이너를 보여줍니다
    * 매개변수: View v  ← linearLayout 또는 RelativeLayout 이 예상된다.
    **/
    public void showContainer(View v)
    {
        // Hiding all three first ensures only the requested container is visible.
        hideContainers();

        v.setVisibility(View.VISIBLE);

        Object o = v.getTag();
        if (o != null)
            containerName = (ContainerName) o;

        // Each time the tag panel is shown, the grid gets a new adapter and groups are expanded
        // for the current working selection.
        if (v == tagContainer) {
            tagGridAdapter = new TagGridAdapter();
            tagGridView.setAdapter(tagGridAdapter);

            // 선택된 키워드가 카테고리 안에 해당될 경우, 그 카테고리를 펼친다.
            for (String selectedItem : selectedItems) {
                // Group 0 holds demographics and group 1 keywords. A selected name expands a group
                // when it equals one of that group's children, ignoring case, and each group is
                // expanded at most once.
                if (tagGridView.isGroupExpanded(0) == false) {
                    for (TreeModel item : mallDemographic.getChildren()) {
                        if (selectedItem.equalsIgnoreCase(item.getText()) == true) {
                            tagGridView.expandGroup(0);
                            break;
                        }
                    }
                }

                if (tagGridView.isGroupExpanded(1) == false) {
                    for (TreeModel item : mallKeyword.getChildren()) {
                        if (selectedItem.equalsIgnoreCase(item.getText()) == true) {
                            tagGridView.expandGroup(1);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null message hides the line; otherwise the text fades in, holds and fades out.
     */
    public void showTopInfo(String msg)
    {
        if (topInfoTextView != null) {
            if (msg == null) {
                topInfoTextView.setVisibility(View.GONE);
            } else {
                // Listeners are removed before the previous set is ended, so ending it does not
                // run its hide callbacks against the new text.
                if (animatorSet == null) {
                    animatorSet = new AnimatorSet();
                } else {
                    animatorSet.removeAllListeners();
                    animatorSet.end();
                    animatorSet.cancel();
                    animatorSet = new AnimatorSet();
                }

                topInfoTextView.setText(msg);

                // Timeline: 300 ms delay, 300 ms fade in, 2500 ms hold, 300 ms fade out, for 3400
                // ms in total.
                ObjectAnimator alpha1 = ObjectAnimator.ofFloat(topInfoTextView, View.ALPHA, 0f, 1f);
                alpha1.setStartDelay(300);
                alpha1.setDuration(300);
                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(topInfoTextView, View.ALPHA, 1f, 0f);
                alpha2.setDuration(300);
                alpha2.setStartDelay(2500);

                animatorSet.playSequentially(alpha1, alpha2);
                animatorSet.addListener(new Animator.AnimatorListener()
                {
                    // Setting alpha to 0 before making the view visible keeps the text from
                    // flashing at full opacity during the 300 ms start delay.
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        topInfoTextView.setAlpha(0);
                        topInfoTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Ending or cancelling both leave the line hidden.
                        topInfoTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        topInfoTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }

                });
                animatorSet.start();
            }
        }
    }

    /**
     * Collects the text of Keyword and Demographic items. The class comparison is exact, so
     * subclasses and other types are skipped, and a null or empty list yields an empty result.
     */
    public ArrayList<String> getStringListFromObjectList(List list)
    {
        ArrayList<String> arrayList = new ArrayList<>();

        if (list != null && list.size() >= 1) {
            if (list != null && list.size() > 0)
                for (Object object : list) {
                    if (object.getClass().equals(Keyword.class)) {
                        arrayList.add(((Keyword) object).getText());
                    } else if (object.getClass().equals(Demographic.class)) {
                        arrayList.add(((Demographic) object).getText());
                    }
                }
        }

        return arrayList;
    }

    /**
     * Base malls replace the title and are joined with " ,". Base demographics and confirmed tags
     * follow with " + ". For example, malls [A, B], demographics [C] and selection {D} give "A ,B
     * + C + D". The order of confirmed tags follows the HashSet.
     */
    public void setTopInfoString()
    {
        // With no base malls the title stays as the first part; for example, no malls,
        // demographics [C] and selection {D} give "title + C + D".
        topMsg = getString(R.string.mallListTitle);

        if (params.getBaseMalls() != null && params.getBaseMalls().size() >= 1)
            topMsg = "";
        for (String item : params.getBaseMalls()) {
            if ("".equals(topMsg)) topMsg = item;
            else topMsg += " ," + item;
        }
        for (String item : params.getBaseDemographics()) {
            if ("".equals(topMsg)) topMsg = item;
            else topMsg += " + " + item;
        }
        for (String item : realSelectedItems) {
            topMsg += " + " + item;
        }
    }

    /**
     * True only while the mall list itself, not a panel, is showing.
     */
    public boolean isMallList()
    {
        return containerName == ContainerName.MallList;
    }


    /**
     * Fixed two-group model: group 0 is mallDemographic and group 1 is mallKeyword, each showing
     * its children in a two-column grid. It reads those fields at call time, so rebuilding them
     * changes what the next refresh shows.
     */
    class TagGridAdapter extends ExpandableGridAdapter
    {

        @Override
        public int getGridColumnNum()
        {
            return 2;
        }

        @Override
        public int getGridChildrenCount(int groupPosition)
        {
            // Child count comes straight from the group node's children list.
            return getGroup(groupPosition).getChildren().size();
        }

        @Override
        public GridView gridViewInflate()
        {
            GridView gv = new GridView(getActivity());
            gv.setNumColumns(2);
            return gv;
        }

        @Override
        public int getGroupCount()
        {
            return 2;
        }

        @Override
        public TreeModel getGroup(int groupPosition)
        {
            // Any position other than 0 resolves to the keyword group.
            return groupPosition == 0 ? mallDemographic : mallKeyword;
        }

        @Override
        public TreeModel getChild(int groupPosition, int childPosition)
        {
            List<TreeModel> list = getGroup(groupPosition).getChildren();
            // An empty group yields null instead of an index error.
            if (list.size() == 0) return null;
            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // For example, group 1 child 3 gives id 10003; ids stay distinct while each group has
            // fewer than 10000 children.
            return groupPosition * 10000 + childPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            System.out.println("그룹뷰 : groupPosition : " + groupPosition + ", isExpanded : " + isExpanded);
            FilterGroupCell cell;
            // Reuses the recycled cell when one is given, otherwise builds a new one.
            if (convertView == null) {
                cell = FilterGroupCell_.build(getActivity());
            } else
                cell = (FilterGroupCell) convertView;

            final TreeModel item = getGroup(groupPosition);

            cell.bind(item, isExpanded);

            return cell;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();

            // Logs the working selection after every refresh.
            log.info("notifyDataSetChanged : selectedItems : " + selectedItems.toString());
        }

        @Override
        public View getGridChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent)
        {
            FilterChildCell cell;
            if (convertView == null) {
                cell = FilterChildCell_.build(getActivity());
            } else
                cell = (FilterChildCell) convertView;

            // Placeholder title and count; both are replaced once a child exists.
            String title = getString(R.string.filterMenu_selectAll);
            Integer count = -1;

            TreeModel pItem = getGroup(groupPosition);

            List<TreeModel> children = pItem.getChildren();

            // With no children the user gets a toast and an unbound cell is returned.
            if (children == null || children.size() < 1) {
                Toast.makeText(getActivity(), "하위 아이템이 없습니다.", Toast.LENGTH_SHORT).show();
                return cell;
            }

            final TreeModel item = getChild(groupPosition, childPosition);
            title = item.getText();
            count = item.getCount();

            // A child shows as checked when its own text or its group's heading is in the working
            // set.
            boolean isSelected = selectedItems.contains(item.getText()) || selectedItems.contains(pItem.getText());

            System.out.println("Child View : title : " + title + ", count : " + count + ", isSelected : " + isSelected);

            cell.bind(title, count, isSelected, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The checkbox state after the click decides whether the child's text is added
                    // to or removed from the working set. The grid is then refreshed through the
                    // current adapter field.
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox.isChecked()) {
                        selectedItems.add(item.getText());
                    } else {
                        selectedItems.remove(item.getText());
                    }

                    tagGridAdapter.notifyDataSetChanged();
                }
            });
            return cell;
        }

        /**
         * Collapses every group by index through the base adapter's callback.
         */
        public void onGroupCollapsedAll()
        {
            int gc = getGroupCount();
            for (int i = 0; i < gc; i++)
                onGroupCollapsed(i);
        }

        /**
         * Expands groups for the committed tags. For each tag it walks every group: a heading
         * match expands that group and stops the search for that tag, while a child match expands
         * the group and moves on to the next group.
         */
        public void groupExpand()
        {

            for (String item : realSelectedItems) {

                int gc = getGroupCount();

                for (int i = 0; i < gc; i++) {
                    int cc = getGridChildrenCount(i);

                    if (item.equals(getGroup(i).getText())) {
                        onGroupExpanded(i);
                        break;
                    }

                    for (int j = 0; j < cc; j++) {

                        getChild(i, j);

                        if (item.equals(getChild(i, j).getText())) {

                            onGroupExpanded(i);
                            break;
                        }

                    }
                }
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // On the list, false lets the caller handle back. In a panel, back closes it without
        // committing, restores the toolbar and consumes the press.
        if (containerName == ContainerName.MallList)
            return false;
        else if (containerName == ContainerName.Lineup || containerName == ContainerName.Tag) {
            showButtonsEnabled();
            showContainer(mallListContainer);
            return true;
        }

        return true;
    }
}
