/*
 * Lets the user build cart lines for one product by choosing its options step by step, sends each
 * add, quantity change and removal to the cart API, and shows the resulting lines with a running
 * total. The product, previous items and callback are set first; onAfterViews then fetches the
 * product, draws the option cells and the existing lines. Each pick is appended to
 * currentSelectedOption and opens the next step; the last step's add turns the picks into a
 * CartItem for addCart. addCart either raises a matching line's quantity or adds a new line. On
 * back, close or confirm, currentItems is handed to the callback.
 */
package kr.co.galdario.toss.views.orders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.response.CartResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Option;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.models.cart.Variant;
import kr.co.galdario.toss.models.cart.Variant.VariantOption;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.cells.EditableCartItemCell;
import kr.co.galdario.toss.views.cells.EditableCartItemCell_;
import kr.co.galdario.toss.views.cells.OptionSelectCell;
import kr.co.galdario.toss.views.cells.OptionSelectCell_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_option_selection)
public class OptionSelectionFragment extends TossNavigationFragment {

	/**
	 * Groups digits with commas before the won suffix is appended, e.g. 12500 becomes "12,500".
	 */
	protected static DecimalFormat formatter = new DecimalFormat("#,###,###,###");

	@ViewById(R.id.productNameTextView)
	TextView productNameTextView;

	@ViewById(R.id.mallNameTextView)
	TextView mallNameTextView;

	@ViewById(R.id.basePriceTextView)
	TextView basePriceTextView;

	@ViewById(R.id.totalPriceTextView)
	TextView totalPriceTextView;

	@ViewById(R.id.cartContainer)
	LinearLayout cartContainer;

	@ViewById(R.id.optionContainer)
	LinearLayout optionContainer;

	/**
	 * Finds each drawn line's cell by the CartItem instance given to drawCart, so quantity updates
	 * and removals reach the right view.
	 */
	Map<CartItem, View> cartMap = new HashMap<>();

	Product product;

	/**
	 * Copied into currentItems in onAfterViews, so it must be set before then; null starts with no
	 * lines.
	 */
	List<CartItem> prevItems;

	OptionSelectCell nonOptionCell;

	/**
	 * Indexed by option step; a redraw reads selectCells.get(idx), so a non-redraw pass must have
	 * filled it first.
	 */
	List<OptionSelectCell> selectCells = new ArrayList<>();

	public void setPrevItems(List<CartItem> prevItems){
		this.prevItems = prevItems;
	}

	/**
	 * Called without a null check from onBackPressed, closeView and onConfirm, so it must be set
	 * before any of them runs.
	 */
	OptionSelectionCallback callback;

	/**
	 * Receives currentItems itself, the fragment's own list.
	 */
	public interface OptionSelectionCallback{
		void OnOptionSelected(List<CartItem> Items);
	}

	List<CartItem> currentItems;

	/**
	 * Must be set before onAfterViews; only its id, name, mall and price are used until the
	 * fetched product replaces it.
	 */
	public void setProduct(Product product){
		this.product = product;
	}

	public void setCallback(OptionSelectionCallback callback){
		this.callback = callback;
	}

	@Override
	public String screenName() {
		return "CartOptionSelect";
	}

	@Override
	protected void onAfterViews() {
		super.onAfterViews();
		getHeader().setTitle(getString(R.string.option_select_or_edit));

		// Both API branches stop the progress again.
		startProgress();

		productNameTextView.setText(product.getProductName());
		mallNameTextView.setText(product.getMallName());
		basePriceTextView.setText(formatter.format(product.getProductPrice()) + getString(R.string.won));
		totalPriceTextView.setText("0" + getString(R.string.won));

		// A new list, so adds and removals never change the list passed to setPrevItems.
		currentItems = new ArrayList<>();
		if(prevItems != null){
			currentItems.addAll(prevItems);
		}

		getAPI().getProduct(product.getId(), new ApiResponse<Product>() {
			@Override
			public void onSuccess(Product result) {
				stopProgress();
				// A screen left before this answer has nothing to draw.
				if(getBaseActivity() == null)
					return;
				product = result;

				product = TossApp.dbHelper.get(product);

				// A price of 0 is treated as sold out: only a toast, no options or lines are
				// drawn, and the total stays "0" plus won.
				if(product.getProductPrice() == 0){
					Toast.makeText(getActivity(), getString(R.string.sold_out), Toast.LENGTH_SHORT).show();
				}else{
					drawOptions(false, 0);
					drawCart(currentItems);
				}
			}

			@Override
			public void onError(ApiError error) {
				stopProgress();
				getAPI().baseErrorHandle(error, getActivity());
			}
		});
	}

	// Builds the option cells (or refreshes them when redraw is set); cells after startIdx are disabled until chosen in order
	void drawOptions(boolean redraw, int startIdx){
		// The number of option steps; 0 means one cell adds the product with no variant.
		int optionCase = product.getOptionCase();
		if(optionCase == 0){
			if(!redraw) {
				nonOptionCell = OptionSelectCell_.build(getBaseActivity());
				nonOptionCell.setEnabled(true);
				optionContainer.addView(nonOptionCell);
			}
			// The final argument marks the last step, here the only one, like idx == optionCase -
			// 1 in the loop.
			nonOptionCell.bind(0, null, null, new OptionSelectCell.OptionSelectCellCallback() {

				@Override
				public void onSelect(int idx, Option option, VariantOption optionValue) {

				}

				@Override
				public void onRedraw(int idx, Option option, VariantOption optionValue) {

				}

				@Override
				public void onAdd(int idx, Option option, VariantOption optionValue) {
					// No variant id is set, so addCart matches it against any existing line of
					// this product.
					CartItem cartItem = new CartItem();
					cartItem.setQuantity(1);
					cartItem.setProductId(product.getId());
					cartItem.setProduct(product);
					addCart(cartItem);
				}

				@Override
				public void onDeselect(int idx, Option option, VariantOption optionValue) {

				}
			}, true);
		}else {
		// Example with optionCase 3 and startIdx 1 on redraw: cell 0 is skipped and keeps its
		// choice, cell 1 is enabled and rebound, cell 2 is disabled and reset.
		for(int idx = 0; idx < optionCase; idx++){
			if(idx < startIdx)
				continue;

			Option option = product.getOptionsMap().get(idx);

			OptionSelectCell cell;
			if(!redraw) {
				cell = OptionSelectCell_.build(getBaseActivity());
				selectCells.add(cell);
				optionContainer.addView(cell);
			}else
				cell = selectCells.get(idx);

			if(idx == startIdx)
				cell.setEnabled(true);
			else
				cell.setEnabled(false);

			// Values offered for this step depend on the option id and all picks made so far.
			List<VariantOption> variantOptions = product.selectableOptionValues(option.getId(), currentSelectedOption);

			if(idx != startIdx && redraw)
				cell.reset();
			else
				cell.bind(idx, option, variantOptions, new OptionSelectCell.OptionSelectCellCallback() {
					@Override
					public void onSelect(int idx, Option option, VariantOption optionValue) {
						// Picking at step 0 calls drawOptions(true, 1), opening step 1 and
						// resetting every later step.
						currentSelectedOption.add(optionValue);
						drawOptions(true, idx + 1);
					}

					@Override
					public void onAdd(int idx, Option option, VariantOption optionValue) {
						// The variant is looked up from all picks; null shows a toast and adds
						// nothing.
						Variant foundVar = product.findVariant(currentSelectedOption);
						if(foundVar == null) {
							Toast.makeText(getActivity(), getString(R.string.insufficient_options), Toast.LENGTH_SHORT).show();
						}else{
							CartItem cartItem = new CartItem();
							cartItem.setQuantity(1);
							cartItem.setVariantId(foundVar.getId());
							cartItem.setProductId(product.getId());
							cartItem.setVariant(foundVar);
							cartItem.setProduct(product);
							addCart(cartItem);
						}
					}

					@Override
					public void onDeselect(int idx, Option option, VariantOption optionValue) {
						if(optionValue != null) {
							currentSelectedOption.remove(optionValue);
							// Redraws from this step, so this cell is rebound and all later ones
							// reset.
							drawOptions(true, idx);
						}
					}

					@Override
					public void onRedraw(int idx, Option option, VariantOption optionValue) {
						currentSelectedOption.remove(optionValue);
					}

				}, idx == optionCase - 1);
		}
		}
		// Runs after every draw or redraw, keeping the total in step with currentItems.
		reCalculate();
	}

	void drawCart(List<CartItem> cartItems){
		for(CartItem item: cartItems){
			drawCart(item);
		}
	}

	void drawCart(CartItem item){
		// Each call builds and appends a new cell.
		final EditableCartItemCell cell = EditableCartItemCell_.build(getBaseActivity());
		cell.bind(item, new EditableCartItemCell.EditableCartItemCellCallback() {
			@Override
			public void onDelete(CartItem item) {
				deleteCart(item);
				reCalculate();
			}

			@Override
			public void onEdit(CartItem item) {
				// Sends the item's current quantity; the total below is recomputed at once,
				// without waiting for the answer.
				getAPI().modifyCartItem(item, item.getQuantity(), new ApiResponse<CartResponse>() {
					@Override
					public void onSuccess(CartResponse result) {
						GA.event(GAEventCategory.TOSSPay, GAEventAction.OptionEdit, product.getId() + "^" + product.getProductDetailLink() + "^" + item.toGACartText());
					}

					@Override
					public void onError(ApiError error) {
						Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
				reCalculate();
			}

		});

		cartContainer.addView(cell);
		cartMap.put(item, cell);
	}

	/**
	 * Picks in step order; cleared by addCart.
	 */
	List<VariantOption> currentSelectedOption = new ArrayList<>();

	void addCart(final CartItem item){
		// Selections are cleared before any request, so after an add, refused or not, the option
		// cells restart from the first option.
		currentSelectedOption.clear();
		// A line matches when product ids are equal and its variant id is null or equal to the new
		// one: existing variant 7 with new variant 7 sends quantity plus one, but new variant 8
		// falls through to a new line.
		for(final CartItem cartItem: currentItems){
			if(cartItem.getProductId() == item.getProductId()){
				if(cartItem.getVariantId() == null ||
						cartItem.getVariantId().equals(item.getVariantId())){
					getAPI().modifyCartItem(item, cartItem.getQuantity() + 1, new ApiResponse<CartResponse>() {
						@Override
						public void onSuccess(CartResponse result) {
							EditableCartItemCell cell = (EditableCartItemCell)cartMap.get(cartItem);
							// The matched line's cell shows the quantity sent.
							cell.setQuantity(cartItem.getQuantity() + 1);
							drawOptions(true, 0);
							reCalculate();
						}

						@Override
						public void onError(ApiError error) {
							Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
							drawOptions(true, 0);
						}
					});
					// Stops after the first match, so a matching product never gets a second line.
					return;
				}
			}
		}
		// An out-of-stock variant is never sent; the option cells just restart.
		if(item.getVariant() != null && !item.getVariant().getInStock()){
			Toast.makeText(getActivity(), "품절된 옵션입니다", Toast.LENGTH_SHORT).show();
			drawOptions(true, 0);
		}else {
			getAPI().addCartItem(item, new ApiResponse<CartResponse>() {
				@Override
				public void onSuccess(CartResponse result) {
					// The line is recorded and drawn only after the server accepts it.
					currentItems.add(item);
					drawCart(item);
					drawOptions(true, 0);
					GA.event(GAEventCategory.TOSSPay, GAEventAction.OptionSelect, product.getId() + "^" + product.getProductDetailLink() + "^" + item.toGACartText());
					reCalculate();
				}

				@Override
				public void onError(ApiError error) {
					Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
					drawOptions(true, 0);
				}
			});
		}
	}

	void deleteCart(final CartItem item){
		getAPI().removeCartItem(item, new ApiResponse<CartResponse>() {
			@Override
			public void onSuccess(CartResponse result) {
				// The cell and list entry are removed only on success; on error the line stays
				// shown.
				View v = cartMap.get(item);
				cartContainer.removeView(v);
				currentItems.remove(item);
				GA.event(GAEventCategory.TOSSPay, GAEventAction.OptionDelete, product.getId() + "^" + product.getProductDetailLink() + "^" + item.toGACartText());
				reCalculate();
			}

			@Override
			public void onError(ApiError error) {
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sums each line's getTotalPrice: lines of 12000 and 3500 show "15,500" plus won. A sum of 0,
	 * as with no lines, shows the select-option prompt instead.
	 */
	void reCalculate(){
		int totalPrice = 0;
		for(CartItem item: currentItems){
			totalPrice += item.getTotalPrice();
		}
		if(totalPrice == 0)
			totalPriceTextView.setText(getString(R.string.select_option));
		else
			totalPriceTextView.setText(formatter.format(totalPrice) + getString(R.string.won));
	}

	@Override
	public boolean onBackPressed() {
		// The list is handed over before the default back handling runs.
		callback.OnOptionSelected(currentItems);
		return super.onBackPressed();
	}

	@Override
	protected void closeView() {
		callback.OnOptionSelected(currentItems);
		super.closeView();
	}

	@Click(R.id.optionConfirmButton)
	void onConfirm(){
		callback.OnOptionSelected(currentItems);
		// Confirm hands the lines back, then pops this screen from the base activity.
		getBaseActivity().pop();
	}

}
