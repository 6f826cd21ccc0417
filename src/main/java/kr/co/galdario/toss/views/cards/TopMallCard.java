/*
 * Shows top malls for one of four demographic tabs; each tab index selects a group in
 * item.getItems(), and six mall cells are filled from that group's mall list. onAfterViews
 * collects the tab buttons, bind wires the more button and draws the cells and tabs, and a tab
 * click changes selectedButtonIdx and redraws. selectedButtonIdx is the state every path shares:
 * it picks the group read by the more button, cell binding, cell clicks and getMallCount. A cell
 * click opens a mall detail screen and the more button opens a hot-sorted mall list, each logged
 * to GA under the category that matches the group's demographic.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.card.TopMallsCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.cards.partial.TopMallInCardCell;
import kr.co.galdario.toss.views.contents.MallDetailFragment;
import kr.co.galdario.toss.views.contents.MallDetailFragment_;
import kr.co.galdario.toss.views.contents.MallListFragment;
import kr.co.galdario.toss.views.contents.MallListFragment_;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewsById;

@EViewGroup(R.layout.card_topmall)
public class TopMallCard extends Card<TopMallsCardData> {

    /**
     * Filled in id order by the view binding; bindGrid and refreshCells read indices 0 to 5, so
     * all six cells must exist in the layout.
     */
    @ViewsById({R.id.topMallCell0, R.id.topMallCell1, R.id.topMallCell2, R.id.topMallCell3, R.id.topMallCell4, R.id.topMallCell5})
    List<TopMallInCardCell> topMallCells;

    /**
     * Tab buttons, collected once in onAfterViews; a button's list index equals its tag and the
     * group index it selects.
     */
    List<Button> topMalltopButtons;

    /**
     * Index of the selected tab and group; starts on the first.
     */
    int selectedButtonIdx = 0;

    /**
     * These counts match the six cell ids and the four tab button ids; malls past the sixth in a
     * group are not shown.
     */
    final int MaxMallCount = 6;
    final int MaxDemographicCount = 4;

    /**
     * Assigned only in the more button handler, just before the filter is built.
     */
    boolean isAll = true;


    public TopMallCard(Context context) {
        super(context);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();

        // The null check keeps the buttons from being collected again and duplicated if
        // onAfterViews runs a second time.
        if (topMalltopButtons == null) {
            topMalltopButtons = new ArrayList<Button>();

            for (int i = 0; i < MaxDemographicCount; i++) {
                // Builds a full resource name; for i = 2 it is packageName + ":id/topMallTopBtn2".
                // Because the name carries both package and type, getIdentifier is given null for
                // the defaults.
                String resText = TossApp.packageName + ":id/topMallTopBtn" + i;

                int resc = getResources().getIdentifier(resText, null, null);
                Button btn = (Button) findViewById(resc);
                // The tag carries the tab index that the tab click listener reads back.
                btn.setTag(i);
                btn.setOnClickListener(onTopMallTopButtonClickListener);

                topMalltopButtons.add(btn);
            }
        }
    }

    public void bind(final TopMallsCardData item) {

        super.bind(item);

        // The listener captures this item parameter but reads selectedButtonIdx at click time, so
        // it follows the tab selected when the button is pressed.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String gender = item.getItems().get(selectedButtonIdx).getDemographic();
                    // "all" in any case means no demographic filter; any other value is added to
                    // the base demographics to narrow the list.
                    isAll = "all".equalsIgnoreCase(gender);

                    FilterParams params = new FilterParams();

                    if (!isAll)
                        params.getBaseDemographics().add(item.getItems().get(selectedButtonIdx).getDemographic());

                    params.setSortType(FilterParams.SortType.Hot);

                    MallListFragment frag = MallListFragment_
                            .builder()
                            .params(params)
                            .build();

                    // The demographic prefix picks the GA category and screen name; for example,
                    // "20…" gives TopMalls20Card and TopMalls20. A value matching none of the four
                    // branches logs no event and sets no screen name, but the fragment is still
                    // pushed.
                    if (item.getItems().get(selectedButtonIdx).getDemographic().equalsIgnoreCase("all")) {
                        GA.event(GAEventCategory.TopMallsCard, GAEventAction.MallListView, "Top Malls Card");

                        frag.setScreenName(MallListFragment.ScreenName.TopMalls);
                    } else if (item.getItems().get(selectedButtonIdx).getDemographic().startsWith("10")) {
                        GA.event(GAEventCategory.TopMalls10Card, GAEventAction.MallListView, "Top Malls 10 Card");

                        frag.setScreenName(MallListFragment.ScreenName.TopMalls10);
                    } else if (item.getItems().get(selectedButtonIdx).getDemographic().startsWith("20")) {
                        GA.event(GAEventCategory.TopMalls20Card, GAEventAction.MallListView, "Top Malls 20 Card");
                        frag.setScreenName(MallListFragment.ScreenName.TopMalls20);
                    } else if (item.getItems().get(selectedButtonIdx).getDemographic().startsWith("30")) {
                        GA.event(GAEventCategory.TopMalls30Card, GAEventAction.MallListView, "Top Malls 30 Card");
                        frag.setScreenName(MallListFragment.ScreenName.TopMalls30);
                    }

                    activity.push(frag);
                } catch (Exception e) {
                    // Any failure, such as no group at the selected index, is logged and nothing
                    // is pushed.
                    log.error(e);
                }
            }

        });

        // bindGrid sets tags and listeners, refreshCells binds the filled slots and empties the
        // rest, and refreshButtons draws the tabs. refreshButtons needs the list built in
        // onAfterViews.
        bindGrid();

        refreshCells();
        refreshButtons();
    }

    protected void bindGrid() {

        int count = getMallCount();

        for (int i = 0; i < MaxMallCount; i++) {

            TopMallInCardCell cell = topMallCells.get(i);
            // The tag is the slot index, which the cell click listener reads back.
            cell.setTag(i);

            // Slots at or past the count are not touched here and keep any listener from a
            // previous tab; refreshCells empties them and the click listener rechecks the count.
            if (i < count) {

                cell.setOnClickListener(onTopMallCellClickListener);

                try {
                    cell.bind(item.getItems().get(selectedButtonIdx).getItems().get(i));
                    cell.setCell(i);
                } catch (Exception e) {
                    // A failure binding one mall empties only that cell.
                    cell.setCellEmpty(i);
                }
            }
        }
    }

    protected void onItemClick(int position) {

        try {

            // position indexes the selected group's mall list; the GA label is the mall name, with
            // the category chosen by demographic prefix as for the more button.
            Mall mall = item.getItems().get(selectedButtonIdx).getItems().get(position);

            if (item.getItems().get(selectedButtonIdx).getDemographic().equalsIgnoreCase("all"))
                GA.event(GAEventCategory.TopMallsCard, GAEventAction.MallDetailView, mall.getMallName());
            else if (item.getItems().get(selectedButtonIdx).getDemographic().startsWith("10"))
                GA.event(GAEventCategory.TopMalls10Card, GAEventAction.MallDetailView, mall.getMallName());
            else if (item.getItems().get(selectedButtonIdx).getDemographic().startsWith("20"))
                GA.event(GAEventCategory.TopMalls20Card, GAEventAction.MallDetailView, mall.getMallName());
            else if (item.getItems().get(selectedButtonIdx).getDemographic().startsWith("30"))
                GA.event(GAEventCategory.TopMalls30Card, GAEventAction.MallDetailView, mall.getMallName());

            MallDetailFragment frag = MallDetailFragment_
                    .builder()
                    .mallId(mall.getId())
                    .build();

            // The screen name is the same for every demographic.
            frag.setScreenName(MallDetailFragment.ScreenName.TopMallsMallDetail);

            activity.push(frag);
        } catch (Exception e) {
            // On any failure the error is logged and no screen is opened.
            log.error(e);
        }
    }

    public void refreshCells() {

        int count = getMallCount();

        // Redraws all six slots; with a count of 4, for example, slots 0 to 3 show malls and slots
        // 4 and 5 are set empty.
        for (int i = 0; i < MaxMallCount; i++) {
            if (i < count) {
                topMallCells.get(i).bind(item.getItems().get(selectedButtonIdx).getItems().get(i));
                topMallCells.get(i).setCell(i);
            } else
                topMallCells.get(i).setCellEmpty(i);
        }
    }

    public void refreshButtons() {
        for (int i = 0; i < MaxDemographicCount; i++) {

            // The selected tab gets the selected background and the main color; the others get a
            // color state list, whose color changes with the button's state.
            if (i == selectedButtonIdx) {
                topMalltopButtons.get(i).setBackgroundResource(R.drawable.top_mall_box_selected);
                topMalltopButtons.get(i).setTextColor(getResources().getColor(R.color.main));

            } else {
                topMalltopButtons.get(i).setBackgroundResource(R.drawable.top_mall_top_btn);
                topMalltopButtons.get(i).setTextColor(getResources().getColorStateList(R.color.top_mall_top_text));
            }
        }
    }

    private int getMallCount() {

        int mallCount = 0;

        try {
            // Returns 0 when the item, the group or its list cannot be read, so callers draw every
            // slot empty.
            mallCount = item.getItems().get(selectedButtonIdx).getItems().size();
        } catch (Exception e) {
            log.error(e);

            mallCount = 0;
        }
        return mallCount;
    }

    private OnClickListener onTopMallTopButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The index is stored before the refreshes, so all of them draw the newly selected
            // tab, and its filled cells get the click listener.
            selectedButtonIdx = (Integer) v.getTag();

            refreshButtons();
            bindGrid();
            refreshCells();
        }
    };

    private OnClickListener onTopMallCellClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The position comes from the slot tag. The count check matters because slots past the
            // count can keep a listener from a tab with more malls; after switching from 6 malls
            // to 3, for example, a click on slot 4 is ignored.
            int position = (Integer) v.getTag();

            if (position < getMallCount())
                onItemClick(position);
        }
    };
}
