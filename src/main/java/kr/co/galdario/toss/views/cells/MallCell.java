/*
 * List row for a mall. bind fills the thumbnail, the new and pay badges, the new-item count, the
 * name, the joined keywords, the summary and the subscription checkbox, and makes the name open a
 * detail fragment. Tapping the checkbox flips the subscription at once and then calls subscribe or
 * unsubscribe on the ApiManager passed to bind. On success the mall's time is updated,
 * HomeFragment.forceRereload is set and a toast is shown; on failure the previous state comes
 * back. The click handlers use item, api and activity, so bind must run first.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.List;
import java.util.Random;
import java.util.Set;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.response.SubscribeResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.DeletedItem;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.contents.HomeFragment;
import kr.co.galdario.toss.views.contents.MallDetailFragment;
import kr.co.galdario.toss.views.contents.MallDetailFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_mall)
public class MallCell extends LinearLayout
{
    public MallCell(Context context) {
        super(context);
    }

    @ViewById
	public TextView titleTextView, summaryTextView, newCountTextView;

    @ViewById(R.id.keywordTextView)
	public TextView keywordsTextView;
	
	@ViewById
	public ImageView thumbImageView, newMarkImageView;

	@ViewById
	public CheckBox checkBox;

    @ViewById(R.id.tossPayReady)
    protected View tossPayReady;

    /**
     * Holds what TossApp.dbHelper.get returned in bind, and the checkbox handler toggles this
     * object; the display code in bind reads the Mall argument instead.
     */
    Mall item;

    /**
     * The activity and the ApiManager come from the last bind, and the click and request callbacks
     * use them.
     */
    TossNavigationActivity activity;

    ApiManager api;

    /**
     * Optional set owned by the caller; bind adds the id of each mall that shows the new mark, and
     * nothing here removes ids.
     */
    Set<Integer> bucket;

    public void setBucket(Set<Integer> bucket) {
        this.bucket = bucket;
    }

	/**
	 * When true, the detail fragment opened from the title gets the SearchMallsDetail screen name.
	 */
	boolean isSearchTab = false;
	
	public void setSearchTab(boolean isSearchTab) {
		this.isSearchTab = isSearchTab;
	}
	
	static Random random = new Random(); 
	
	public void bind(Mall item, TossNavigationActivity parent, ApiManager api) {
		this.item = TossApp.dbHelper.get(item);
        this.api = api;
        activity = parent;

        ImageLoader.getInstance().displayImage(item.getImageUrl(), thumbImageView);

        // The mark appears only for a new mall that has no deleted-item record of type NewMall.
        if(item.getIsNew() && !TossApp.dbHelper.isDeletedItem(item.getId(), DeletedItem.Type.NewMall)) {
            newMarkImageView.setVisibility(View.VISIBLE);
            // Because this is a set, binding the same mall again adds nothing.
            if(bucket != null)
                bucket.add(item.getId());
        }
        else
            newMarkImageView.setVisibility(View.GONE);

        tossPayReady.setVisibility(
                item.getTossPayMall() ? View.VISIBLE : View.GONE
        );

        final int count = item.getNewItemCount();
        // Zero hides the badge and any other value shows it.
        newCountTextView.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        newCountTextView.setText("" + count);

        titleTextView.setText(item.getMallName());

        final List<String> keywords = item.getKeywords();
        StringBuilder keywordsStr = new StringBuilder();
        // Null keywords give an empty line; ["bags", "shoes"] gives "bags, shoes", since the
        // separator goes only before the second and later entries.
        if (keywords != null) {
            for (String subItem : keywords) {
                if (keywordsStr.length() != 0) {
                    keywordsStr.append(", ");
                }
                keywordsStr.append(subItem);
            }
        }
        keywordsTextView.setText(keywordsStr.toString());
        summaryTextView.setText(item.getSummary());
        // The initial state comes from the argument's flag, while a tap flips the stored item.
        checkBox.setChecked(item.getSubscribed());
        // Each bind replaces this listener, and the listener captures the argument, so a recycled
        // row opens the mall it shows now.
        titleTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.event(GAEventCategory.MallSearch, GAEventAction.MallDetailView, item.getMallName());

                // The detail screen gets only the mall id and is handed to activity.push.
                MallDetailFragment fragment = MallDetailFragment_.builder().mallId(item.getId()).build();

                if(isSearchTab)
                    fragment.setScreenName(MallDetailFragment.ScreenName.SearchMallsDetail);

                activity.push(fragment);
            }

        });
    }

    /**
     * AndroidAnnotations routes checkbox taps here.
     */
    @Click(R.id.checkBox)
    void onCheckBoxClick() {
       // newState is the requested state, the opposite of the current subscription.
       boolean newState = !item.getSubscribed();

        // The checkbox and model change before the request. On error, both callbacks set the mall
        // back to !requested, and the checkbox too while the cell still shows that mall.
        checkBox.setChecked(newState);
        item.setSubscribed(newState);
        // The callbacks run later, possibly after the row has been rebound, and onError compares
        // item with this copy to detect that.
        final Mall mall = item;

        // Example: not subscribed leads to newState true, a checked box and a subscribe call; an
        // error then returns both the box and the flag to false.
        if(newState) {
            final boolean requested = newState;
            // The callbacks act on the mall toggled here, not on one bound to this cell in between.
            api.subscribe(item.getId().toString(), new ApiResponse<SubscribeResponse>() {

                @Override
                public void onSuccess(SubscribeResponse result) {
                    GA.event(GAEventCategory.MallSearch, GAEventAction.MallSubscribe, mall.getMallName());

                    // On success the mall's time is refreshed, the mall is passed to dbHelper.get
                    // again, and the static HomeFragment.forceRereload flag is set.
                    mall.updateTime();
                    TossApp.dbHelper.get(mall);
                    HomeFragment.forceRereload = true;

                    // Example: a subscribed count of 5 gives "5" followed by the myMallSelected
                    // string.
                    String msg = result.getSubscribedMallsCount() + MallCell.this.getContext().getString(R.string.myMallSelected);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(ApiError error) {
                    // roll back the optimistic check state
                    if (item == mall)
                        checkBox.setChecked(!requested);
                    mall.setSubscribed(!requested);
                    log.error(error);
                    // The mymall_max toast appears only when baseErrorHandle returns false and the
                    // status is 409.
                    if (!api.baseErrorHandle(error, activity)) {
                        if (error.getStatusCode() == 409)
                            Toast.makeText(MallCell.this.getContext(), R.string.mymall_max, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else {
            final boolean requested = newState;
            // Mirrors the subscribe branch, except that any error goes only to baseErrorHandle,
            // with no toast for a particular status.
            api.unsubscribe(item.getId().toString(), new ApiResponse<SubscribeResponse>() {

                @Override
                public void onSuccess(SubscribeResponse result) {
                    GA.event(GAEventCategory.MallSearch, GAEventAction.MallUnsubscribe, mall.getMallName());

                    HomeFragment.forceRereload = true;
                    mall.updateTime();
                    TossApp.dbHelper.get(mall);
                    Toast.makeText(activity, R.string.unsubscribe, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(ApiError error) {
                    if (item == mall)
                        checkBox.setChecked(!requested);
                    mall.setSubscribed(!requested);
                    log.error(error);
                    api.baseErrorHandle(error, activity);
                }
            });
        }

    }
}
