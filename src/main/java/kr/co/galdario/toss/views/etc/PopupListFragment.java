/*
 * Lists announcement and event popups and opens the one tapped. onAfterViews binds an adapter to
 * the items list, then fetches one page of popups, newest start date first, and appends the result
 * to that same list. A tap opens a detail screen when the popup has text. It follows the link when
 * the popup has only a link, and shows a short notice when it has neither.
 */
package kr.co.galdario.toss.views.etc;

import android.widget.ListView;
import android.widget.Toast;

import ian.and.lib.IanStringUtil;
import ian.and.lib.base.BaseItemAdapter;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.PopupsResponse;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.TossAppLink;
import kr.co.galdario.toss.models.card.PopupCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.cells.PopupCell;
import kr.co.galdario.toss.views.cells.PopupCell_;
import kr.co.galdario.toss.views.contents.MallDetailFragment;
import kr.co.galdario.toss.views.contents.MallListFragment;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 팝업 리스트를 출력하는 프래그먼트
 */

@EFragment(R.layout.fragment_popup_list)
public class PopupListFragment extends TossNavigationFragment<MainActivity> {

    @ViewById(R.id.listView)
    ListView listView;

    /**
     * Shared with the adapter, which reads this list directly; adding to it and then notifying the
     * adapter is what updates the rows.
     */
    List<PopupCardData.Popup> items = new ArrayList<>();
    PopupAdapter adapter;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        getHeader().setTitle(getString(R.string.announcementAndEvent));

        adapter = new PopupAdapter(items);
        listView.setAdapter(adapter);

        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.addSort("start_date", "desc");
        // Only this single page is requested; no further pages are loaded.
        queryBuilder.setPagination(100, 1);

        getAPI().getPopups(queryBuilder, new ApiResponse<PopupsResponse>() {

            @Override
            public void onSuccess(PopupsResponse result) {
                items.addAll(result.getPopups());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ApiError error) {
                // Errors go to the shared API error handler, and the list keeps its current
                // contents.
                getAPI().baseErrorHandle(error, getActivity());
            }

        });

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The adapter is null until onAfterViews has run, hence the check.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public String screenName() {
        return "PopUpList";
    }

    @ItemClick(R.id.listView)
    public void onPopupClick(final PopupCardData.Popup item) {

        // Text takes priority over the link: a popup with both opens the detail screen, whose
        // button then offers the link.
        if (IanStringUtil.isEmpty(item.getText())) {

            if (IanStringUtil.isEmpty(item.getLink())) {
                Toast.makeText(getActivity(), getString(R.string.noDetailInfo), Toast.LENGTH_SHORT).show();
            } else {
                GA.event(GAEventCategory.AnnouncementAndEvents, GAEventAction.Open, item.getTitle());

                // Same routing as the detail screen's button: an opened product or mall list or
                // detail fragment gets the popup title as its added screen name.
                getBaseActivity().parseAppLink(item.getLink(), new MainActivity.LinkCallback() {

                    @Override
                    public void beforeLaunch(String link, TossAppLink.Type type, TossNavigationFragment frag) {
                          switch (type) {
                            case Products:
                                ((ProductListFragment) frag).setAddedScreenName(item.getTitle());
                                break;
                            case Product:
                                ((ProductDetailFragment) frag).setAddedScreenName(item.getTitle());
                                break;
                            case Malls:
                                ((MallListFragment) frag).setAddedScreenName(item.getTitle());
                                break;
                            case Mall:
                                ((MallDetailFragment) frag).setAddedScreenName(item.getTitle());
                                break;
                            default:
                                break;
                        }
                    }

                });
            }

        } else {
            GA.event(GAEventCategory.AnnouncementAndEvents, GAEventAction.Open, item.getTitle());

            // The detail fragment gets the popup as its argument and reports "PopUpListDetail -
            // <title>" as its screen name, so its button logs under AnnouncementAndEvents.
            PopupDetailFragment frag = PopupDetailFragment_.builder().item(item).build();
            frag.setScreenName(PopupDetailFragment.ScreenName.PopUpListDetail);
            frag.setAddedScreenName(item.getTitle());
            getBaseActivity().push(frag);
        }
    }

    /**
     * Builds one PopupCell per row and binds it to the popup at that position.
     */
    class PopupAdapter extends BaseItemAdapter<PopupCell, PopupCardData.Popup> {
        public PopupAdapter(List<PopupCardData.Popup> items) {
            super(items);
        }

        @Override
        public PopupCell inflateView() {
            return PopupCell_.build(getActivity());
        }

        @Override
        public void bind(PopupCell cell, int position, PopupCardData.Popup item) {
            cell.bind(item);
        }
    }

}
