/*
 * Renders one cart product row: image, name, price and category through inherited ProductCell
 * helpers, a list of chosen option rows with their prices, and a selection checkbox. bind fills
 * the row and wires the option buttons. Those buttons open an option-selection screen seeded with
 * the current items. The chosen items come back through a callback that redraws the rows and then
 * passes the list on through OrderCellCallback. Checkbox toggles go out through
 * ProductCheckCallback, while bindNormal shows the same product data with the options and checkbox
 * hidden.
 */
package kr.co.galdario.toss.views.cells.cartlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.models.cart.TotalCartContainer;
import kr.co.galdario.toss.views.cells.ProductCell;
import kr.co.galdario.toss.views.orders.OptionSelectionFragment;
import kr.co.galdario.toss.views.orders.OptionSelectionFragment_;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.cell_cart)
public class CartCell extends ProductCell {

    @ViewById(R.id.optionList)
    LinearLayout optionList;
    @ViewById(R.id.optionChange)
    TextView optionChangeBtn;
    @ViewById(R.id.optionSelect)
    TextView optionSelectBtn;
    @ViewById(R.id.checkBox)
    CheckBox checkBox;
    @ViewById(R.id.optionContainer)
    LinearLayout optionContainer;


    public CartCell(Context context) {
        super(context);
    }

    /**
     * Fills a cell for a product with cart items, and cartItems decides through reloadCart whether
     * the option rows or the select prompt shows. Listeners are replaced on every call, so a
     * reused cell reports only to the callbacks of its latest bind.
     */
    public void bind(final Product item, final List<CartItem> cartItems, final TotalCartContainer totalCartContainer,
                     final TossNavigationActivity activity, final OrderCellCallback callback, final ProductCheckCallback producCheckCallback) {
        // The placeholder is set first so a reused cell does not keep the last product's picture
        // while the new image loads.
        imageView.setImageResource(R.drawable.ic_launcher);
        ImageLoader.getInstance().displayImage(item.getImage(),
                imageView);
        nameTextView.setText(item.getProductName());
        bindPrice(item.getProductPrice());
        bindCategoryText(item);
        reloadCart(cartItems);

        // The label is wrapped in an underline tag and turned into styled text by Html.fromHtml.
        optionSelectBtn.setText(Html.fromHtml("<u>" + getResources().getString(R.string.please_option_select_or_edit) + "</u>"));
        optionSelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A price of zero blocks option selection: a short toast shows and no screen
                // opens.
                if (item.getProductPrice().intValue() == 0) {
                    Toast.makeText(activity, "품절되었습니다", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The picker gets the current items and the product. Its result redraws this
                    // cell's rows before the outer callback receives the same list.
                    OptionSelectionFragment fragment = OptionSelectionFragment_.builder().build();
                    fragment.setPrevItems(cartItems);
                    fragment.setProduct(item);
                    fragment.setCallback(new OptionSelectionFragment.OptionSelectionCallback() {
                        @Override
                        public void OnOptionSelected(List<CartItem> items) {
                            reloadCart(items);
                            callback.optionChanged(items);
                        }
                    });
                    activity.push(fragment);
                }
            }
        });
        optionChangeBtn.setText(Html.fromHtml("<u>수정</u>"));
        // Opens the same picker as the select prompt, with the same callback, but without the
        // price check.
        optionChangeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionSelectionFragment fragment = OptionSelectionFragment_.builder().build();
                fragment.setPrevItems(cartItems);
                fragment.setProduct(item);
                fragment.setCallback(new OptionSelectionFragment.OptionSelectionCallback() {
                    @Override
                    public void OnOptionSelected(List<CartItem> items) {
                        reloadCart(items);
                        callback.optionChanged(items);
                    }
                });
                activity.push(fragment);
            }
        });

        // The starting state comes from the product, set with the previous bind's listener taken
        // off. The listener set below then reports each later toggle as a plain boolean.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.getCartChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                producCheckCallback.checkChanged(isChecked);
            }
        });

    }

    /**
     * Fills only product data and hides the option prompt, option list and checkbox. No listeners
     * are set and no cart items are read.
     */
    public void bindNormal(Product item) {
        imageView.setImageResource(R.drawable.ic_launcher);
        ImageLoader.getInstance().displayImage(item.getImage(),
                imageView);
        nameTextView.setText(item.getProductName());
        bindPrice(item.getProductPrice());
        bindCategoryText(item);
        optionSelectBtn.setVisibility(GONE);
        optionContainer.setVisibility(GONE);
        checkBox.setVisibility(GONE);

    }


    /**
     * Empty or null items show the select prompt and hide the option container, and the old rows
     * stay in optionList unseen. Otherwise the rows are rebuilt from scratch, one per item, and
     * the container is shown.
     */
    private void reloadCart(List<CartItem> cartItems) {
        if (cartItems == null || cartItems.size() == 0) {
            findViewById(R.id.optionSelect).setVisibility(VISIBLE);
            optionContainer.setVisibility(GONE);
        } else {
            findViewById(R.id.optionSelect).setVisibility(GONE);
            optionList.removeAllViews();
            for (CartItem cartItem : cartItems) {
                LinearLayout con = new LinearLayout(getContext());
                // Sizes given to LayoutParams and setPadding are raw pixels: each row is 87 px
                // high with 54 px of left padding.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 87);
                con.setPadding(54, 0, 0, 0);
                con.setOrientation(LinearLayout.HORIZONTAL);
                con.setLayoutParams(params);

                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER_VERTICAL);
                // The label is the item's toCartText followed by the count suffix and an equals
                // sign, and the bold price view sits after it. Text size 13 is in scaled pixels.
                textView.setText(cartItem.toCartText() + "개 = ");
                textView.setTextSize(13);
                textView.setTextColor(Color.parseColor("#5A5A5A"));

                TextView priceTextView = new TextView(getContext());
                priceTextView.setGravity(Gravity.CENTER_VERTICAL);

                // formatter is inherited from ProductCell, and the currency string from resources
                // is appended to its result.
                String moneyString = formatter.format(cartItem.getTotalPrice());

                priceTextView.setTextSize(13);
                priceTextView.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.main)));
                priceTextView.setText(moneyString + getContext().getString(R.string.won));
                priceTextView.setTypeface(null, Typeface.BOLD);

                con.addView(textView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, 87));
                // Width 0 with weight 1 gives the price view all the space the label leaves in the
                // row.
                con.addView(priceTextView, new LinearLayout.LayoutParams(
                        0, 87, 1.0f));
                optionList.addView(con);

            }
            optionContainer.setVisibility(VISIBLE);
        }
    }


    /**
     * Receives the new item list after the option picker returns, once this cell has redrawn its
     * rows.
     */
    public interface OrderCellCallback {
        public void optionChanged(List<CartItem> cartItems);
    }

    /**
     * Receives each checkbox toggle made after bind has set the starting state.
     */
    public interface ProductCheckCallback {
        public void checkChanged(boolean checked);
    }
}
