/*
 * A card that shows up to ten of the user's malls as cells, plus a panel for the selected mall
 * with three product images and its new-item count. bind sorts the malls by today's new count,
 * fills the cells in that order, adds an add-mall button and sometimes an empty cell, and hides
 * the rest. It then calls refreshCardInfo to draw the panel. Cell clicks either open the mall list
 * or change selectedIdx and redraw the panel. The more button, image and mall-name clicks open
 * screens for the selected mall. onAfterViews must run before bind, since bind uses the cell list
 * that onAfterViews builds.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ian.and.lib.IanUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.card.MyMallsCardData;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.cards.partial.MyMallInCardCell;
import kr.co.galdario.toss.views.contents.MallDetailFragment;
import kr.co.galdario.toss.views.contents.MallDetailFragment_;
import kr.co.galdario.toss.views.contents.MallListFragment;
import kr.co.galdario.toss.views.contents.MallListFragment_;
import kr.co.galdario.toss.views.contents.ProductDetailFragment;
import kr.co.galdario.toss.views.contents.ProductDetailFragment_;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment_;

import lombok.Data;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.card_mymall)
@Data
public class MyMallCard extends Card<MyMallsCardData> {
	@ViewById(R.id.selectedMallName)
	TextView selectedMallName;

	@ViewById(R.id.selectedMallNewCount)
	TextView selectedMallNewCount;

	@ViewById(R.id.firstItemImageView)
	ImageView firstItemImageView;

	@ViewById(R.id.firstItemTextView)
	TextView firstItemTextView;

	@ViewById(R.id.secondItemImageView)
	ImageView secondItemImageView;

	@ViewById(R.id.secondItemTextView)
	TextView secondItemTextView;

	@ViewById(R.id.thirdItemImageView)
	ImageView thirdItemImageView;

	@ViewById(R.id.thirdItemTextView)
	TextView thirdItemTextView;

	@ViewById(R.id.mallNameTextView)
	TextView mallNameTextView;

	@ViewById(R.id.myMallNewCountView)
	TextView myMallNewCountView;

	/**
	 * The ten cells found in onAfterViews; each cell's position in this list is also its tag.
	 */
	List<MyMallInCardCell> myMallButtons;

	/**
	 * -1 means nothing has been selected yet; refreshCardInfo turns it into 0 the first time it
	 * runs.
	 */
	int selectedIdx = -1;

	/**
	 * -99 matches no cell tag (0 to 9), so while it holds, no cell acts as the add button.
	 */
	int addMyMallIdx = -99;

	public MyMallCard(Context context) {
		super(context);
	}

	View.OnClickListener onMallCellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // The tag is the cell's position 0 to 9, set in onAfterViews.
            int idx = ((Integer)v.getTag());
            if(idx == addMyMallIdx){
                try {
                    FilterParams params = new FilterParams();

                    MallListFragment frag = MallListFragment_.builder().params(params).build();
                    frag.setScreenName(MallListFragment.ScreenName.MallList);
                    activity.push(frag);
                } catch (Exception e) {
                    log.error(e);
                }
            } else if (idx != item.getItems().size() + 1) {
				// This branch skips the empty-cell slot at position size + 1. A later tag past the
				// last mall is reset to 0 by the range check in refreshCardInfo.
				selectedIdx = (Integer) v.getTag();
				refreshCardInfo();
				// This runs after refreshCardInfo, so the clicked cell ends up highlighted even if
				// refreshCardInfo highlighted cell 0 first.
				refreshCellStatus((Integer) v.getTag());
			}
		}
	};

	@Override
	public void onAfterViews() {
		super.onAfterViews();

		// The list is built only once, so a repeated onAfterViews does not look up the cells or
		// attach listeners again.
		if(myMallButtons == null) {
			myMallButtons = new ArrayList<>();
			for (int i = 0; i < 10; i++) {
					// The cells are found by name, myMallCell0 to myMallCell9, so the layout must
					// declare all ten ids or the cast and setTag fail.
					int resId = this.getResources().getIdentifier(TossApp.packageName + ":id/myMallCell" + i, null, null);
					MyMallInCardCell v = (MyMallInCardCell) this.findViewById(resId);
					v.setTag(i);
					v.setOnClickListener(onMallCellClickListener);
					myMallButtons.add(v);
			}
		}

		// Dividing first truncates. For a width of 1080: 1080 / 10 * 9 = 972 wide, and 1080 * 9 /
		// 30 = 324 high.
		container.getLayoutParams().width = TossApp.DISPLAY_WIDTH / 10 * 9;
		container.getLayoutParams().height = (TossApp.DISPLAY_WIDTH * 9) / 30;

		// Each of the three image columns gets a third of the container, e.g. 972 / 3 = 324.
		int triSectionWidth = container.getLayoutParams().width / 3;

		// 화면 사이즈에 따라 아이템 사이즈 변경
		ViewGroup.LayoutParams firstItemImageViewLayoutParams = firstItemImageView.getLayoutParams();
		ViewGroup.LayoutParams secondItemImageViewLayoutParams = secondItemImageView.getLayoutParams();
		ViewGroup.LayoutParams thirdItemImageViewLayoutParams = thirdItemImageView.getLayoutParams();

		thirdItemImageViewLayoutParams.width = triSectionWidth;
		secondItemImageViewLayoutParams.width = triSectionWidth;
		firstItemImageViewLayoutParams.width = triSectionWidth;

		ViewGroup.LayoutParams firstItemTextViewLayoutParams = firstItemTextView.getLayoutParams();
		ViewGroup.LayoutParams secondItemTextViewLayoutParams = secondItemTextView.getLayoutParams();
		ViewGroup.LayoutParams thirdItemTextViewLayoutParams = thirdItemTextView.getLayoutParams();

		//사이즈 보정
		int itemTextViewWidth = triSectionWidth;
		// Each text label is IanUtil.getPixel(6.0F) narrower than the image column above it.
		itemTextViewWidth -= IanUtil.getPixel(6.0F);
		thirdItemTextViewLayoutParams.width = itemTextViewWidth;
		secondItemTextViewLayoutParams.width = itemTextViewWidth;
		firstItemTextViewLayoutParams.width = itemTextViewWidth;
	}

	@Override
	public void bind(MyMallsCardData item) {
		super.bind(item);

		titleTextView.setText(getContext().getString(R.string.myMallTitle));

		// Sorts the bound list in place, largest today count first, so cell 0 always shows the
		// mall with the most new items.
		Collections.sort(item.getItems(), new Comparator<MyMallsCardData.MyMallCardData>() {
			public int compare(MyMallsCardData.MyMallCardData o1, MyMallsCardData.MyMallCardData o2) {
				return o2.getTodayTotalCount().compareTo(o1.getTodayTotalCount());
			}
		});

		int myMallTotalNum = item.getItems().size();

		// The reset is needed because an earlier bind with fewer malls may have left addMyMallIdx
		// pointing at a cell.
		if(myMallTotalNum == 10) {
			// 10개인 경우 추가 버튼 없음
			addMyMallIdx = -99;
		}


		// 첫 번째, 두 번째 줄
		for(int i = 0; i < 10; i++) {
			if(i < myMallTotalNum)	{
				// The second argument is true for odd positions.
				myMallButtons.get(i).bind(item.getItems().get(i), (i % 2 == 1));
			} else if(i == myMallTotalNum) { // position myMallTotalNum is for add button
				// The add button takes the first free position right after the last mall.
				myMallButtons.get(i).setAddMyMallBtn(i % 2 == 1);
				addMyMallIdx = i;
			} else if(i == myMallTotalNum + 1 && myMallTotalNum < 10 && myMallTotalNum % 2 == 0) { // empty cell next to the add button
				myMallButtons.get(i).setEmptyCell();
			} else {
				myMallButtons.get(i).setHide();
			}
		}

		// refreshCardInfo reads the selected mall, which would fail on an empty list.
		if(item.getItems().size() != 0)
			refreshCardInfo();
	}

	/**
	 * Highlights the cell at idx with a grey background and the "on" icon, and resets every other
	 * cell to the selector and the "off" icon.
	 */
	private void refreshCellStatus(int idx) {
		for(int i = 0; i < 10; i++) {
			if(i == idx) {
				myMallButtons.get(i).setBackgroundColor(Color.parseColor("#F2F2F2"));
				myMallButtons.get(i).setMyMallIcon(R.drawable.mymall_icon_on);
			} else {
				myMallButtons.get(i).setBackgroundResource(R.drawable.list_selector);
				myMallButtons.get(i).setMyMallIcon(R.drawable.mymall_icon_off);
			}
		}
	}

	private void clearCellStatus() {
		for(MyMallInCardCell cell : myMallButtons) {
			cell.setBackgroundResource(R.drawable.list_selector);
			cell.setMyMallIcon(R.drawable.mymall_icon_off);
		}
	}

	private void refreshCardInfo() {
		if(selectedIdx == -1) {
			selectedIdx = 0;
			refreshCellStatus(selectedIdx);
		}
		// A rebind with fewer malls can leave the old index out of range. For example, selectedIdx
		// 5 with 3 malls is reset to 0.
		if((selectedIdx + 1) > item.getItems().size()){
			selectedIdx = 0;
			refreshCellStatus(selectedIdx);
		}

		// This local variable shadows the card's item field; from here on, item means the selected
		// mall.
		MyMallsCardData.MyMallCardData item = selectedMall();

		firstItemImageView.setVisibility(View.VISIBLE);
		secondItemImageView.setVisibility(View.VISIBLE);
		thirdItemImageView.setVisibility(View.VISIBLE);

		// A mall with fewer than three products throws here and all three images are hidden
		// instead, their names cleared.
		try {
			Product firstItem = item.getItems().get(0);
			Product secondItem = item.getItems().get(1);
			Product thirdItem = item.getItems().get(2);

			ImageLoader.getInstance().displayImage(firstItem.getImage(), firstItemImageView);
			ImageLoader.getInstance().displayImage(secondItem.getImage(), secondItemImageView);
			ImageLoader.getInstance().displayImage(thirdItem.getImage(), thirdItemImageView);

			firstItemTextView.setText(firstItem.getProductName());
			secondItemTextView.setText(secondItem.getProductName());
			thirdItemTextView.setText(thirdItem.getProductName());
		} catch (Exception e) {
			log.warn(e);
			firstItemImageView.setVisibility(GONE);
			secondItemImageView.setVisibility(GONE);
			thirdItemImageView.setVisibility(GONE);
			firstItemTextView.setText("");
			secondItemTextView.setText("");
			thirdItemTextView.setText("");
		}

		selectedMallName.setText(item.getMallName());
		// The count label is hidden when the mall has no new items today.
		if(item.getTodayTotalCount() == 0) {
			selectedMallNewCount.setVisibility(View.GONE);
		} else {
			// The label is the newProduct string, then the count, then the itemCount string.
			selectedMallNewCount.setText(getContext().getString(R.string.newProduct) + item.getTodayTotalCount() + getContext().getString(R.string.itemCount));
			selectedMallNewCount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Relies on refreshCardInfo having already brought selectedIdx into range.
	 */
	private MyMallsCardData.MyMallCardData selectedMall() {
		return item.getItems().get(selectedIdx);
	}

	@Click(R.id.moreBtn)
	public void moreBtnClick() {
		GA.event(GAEventCategory.MyMallCard, GAEventAction.ProductListView, selectedMall().getMallName());

		FilterParams params = new FilterParams();
		// The product list is filtered to the selected mall by name. The same name is also passed
		// as the top message.
		params.getBaseMalls().add(selectedMall().getMallName());

		ProductListFragment frag = ProductListFragment_.builder().params(params).topMsg(selectedMall().getMallName()).build();
		frag.setScreenName(ProductListFragment.ScreenName.MyMall);
		activity.push(frag);
	}

	@Click({R.id.firstItemImageView, R.id.secondItemImageView, R.id.thirdItemImageView})
	public void imageClick(View imageView) {
		// idx maps the clicked image to the product at the same position in the selected mall's
		// list.
		int idx = 0;
		switch(imageView.getId()) {
			case R.id.firstItemImageView:
				idx = 0;
				break;
			case R.id.secondItemImageView:
				idx = 1;
				break;
			case R.id.thirdItemImageView:
				idx = 2;
				break;
		}

		Product product = selectedMall().getItems().get(idx);

		// The event label is the product id and mobile detail link joined by "^"; the price is
		// passed as a long value.
		GA.event(GAEventCategory.MyMallCard, GAEventAction.ProductView, product.getId() + "^" + product.getProductDetailLinkMobile(), Long.valueOf(product.getProductPrice().longValue()));

		ProductDetailFragment frag = ProductDetailFragment_.builder().productId(product.getId()).build();
		frag.setScreenName(ProductDetailFragment.ScreenName.MyMallProductDetail);
		activity.push(frag);
	}

	@Click(R.id.mallNameTextView)
	public void mallNameClick() {
		GA.event(GAEventCategory.MyMallCard, GAEventAction.MallDetailView, selectedMall().getMallName());

		// The mall detail screen is opened by the selected mall's id, not by its name.
		MallDetailFragment frag = MallDetailFragment_.builder().mallId(selectedMall().getId()).build();
		frag.setScreenName(MallDetailFragment.ScreenName.MyMallDetail);
		activity.push(frag);
	}
}
