/*
 * Announcement card. bind shows the popup's title and image and sets the more button's visibility
 * and label from its text and link. Tapping the button or the whole container calls clickButton.
 * With empty text it follows the link through MainActivity.parseAppLink; otherwise it opens a
 * PopupDetailFragment. Every open, link click and delete is sent to the home-card tracking API and
 * to GA, and a delete is also recorded in the local database.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import ian.and.lib.IanStringUtil;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.DeletedItem;
import kr.co.galdario.toss.models.TossAppLink;
import kr.co.galdario.toss.models.card.PopupCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.contents.MallDetailFragment;
import kr.co.galdario.toss.views.contents.MallListFragment;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.etc.PopupDetailFragment;
import kr.co.galdario.toss.views.etc.PopupDetailFragment_;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.card_popup)
public class PopupCard extends Card<PopupCardData.Popup> {

    public PopupCard(Context context) {
        super(context);
    }

    /**
     * Bound from the layout by id; bind loads the popup image into it.
     */
    @ViewById(R.id.imageView) ImageView imageView;

    @Override
    public void bind(final PopupCardData.Popup item) {
        super.bind(item);
        setTitle(item.getTitle());
        ImageLoader.getInstance().displayImage(item.getImageUrl(), imageView);
        // The button row is hidden only when both text and link are empty; the container still
        // gets its click listener below.
        if (IanStringUtil.isEmpty(item.getText()) && IanStringUtil.isEmpty(item.getLink())) {
            moreButtonContainer.setVisibility(View.GONE);
        }
        else {
            moreButtonContainer.setVisibility(View.VISIBLE);
            // With no text the button shows the link text. Otherwise it shows the layout's label.
            moreButton.setText(IanStringUtil.isEmpty(item.getText()) ? item.getLinkText() : getContext().getString(R.string.detail));
        }

        // The listener is replaced on every bind, so it always acts on the most recently bound
        // item.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                clickButton(item);
            }
        });

        // Taps anywhere on the card do the same thing as the button, even when the button row is
        // hidden.
        container.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                clickButton(item);
            }
        });
    }

    public void clickButton(final PopupCardData.Popup item) {
        GA.event(GAEventCategory.AnnouncementCard, GAEventAction.Open, item.getTitle());
        // Text decides the mode: a popup with empty text and a link goes straight to the link,
        // while one with text opens the detail screen.
        if (IanStringUtil.isEmpty(item.getText())) {
            homeCardTracking(item.getId(), "link_click");
            ((MainActivity) activity).parseAppLink(item.getLink(), new MainActivity.LinkCallback() {
                @Override
                public void beforeLaunch(String link, TossAppLink.Type type, TossNavigationFragment frag) {
                    // Runs before the linked screen launches; for the four list and detail types
                    // it adds the popup title to that screen's name, and other link types pass
                    // through unchanged.
                    switch (type) {
                        case Products:
                            ((ProductListFragment)frag).setAddedScreenName(item.getTitle());
                            break;
                        case Product:
                            ((ProductDetailFragment)frag).setAddedScreenName(item.getTitle());
                            break;
                        case Malls:
                            ((MallListFragment)frag).setAddedScreenName(item.getTitle());
                            break;
                        case Mall:
                            ((MallDetailFragment)frag).setAddedScreenName(item.getTitle());
                            break;
                    }
                }
            });
        }
        else {
            // The action string tells the tracking API which path was taken: "open" here,
            // "link_click" for links.
            homeCardTracking(item.getId(), "open");
            PopupDetailFragment frag = PopupDetailFragment_.builder()
                    .item(item)
                    .build();
            frag.setScreenName(PopupDetailFragment.ScreenName.PopUpDetail);
            frag.setAddedScreenName(item.getTitle());
            activity.push(frag);
        }
    }

    @Override
    public void onDelete() {
        // The superclass runs first; the item field read below is the one from the last bind.
        super.onDelete();
        GA.event(GAEventCategory.AnnouncementCard, GAEventAction.Delete, item.getTitle());
        homeCardTracking(item.getId(), "card_delete");
        Toast.makeText(activity, getContext().getString(R.string.noticeAlert), Toast.LENGTH_LONG).show();
        // Stores the popup's id with type Popup in the local database.
        TossApp.dbHelper.setDeleteItem(item.getId(), DeletedItem.Type.Popup);
    }

    /**
     * Fire-and-forget: both callbacks are empty, so a tracking failure has no effect on the card.
     */
    private void homeCardTracking(int id, String action) {
        ApiManager api = ApiManager.getInstance();
        api.homeCardTracking(id, action, new ApiResponse<String>() {
            @Override public void onSuccess(String result) { }
            @Override public void onError(ApiError error) { }
        });
    }
}
