/*
 * Loads one product by its id once the views are ready and shows it as a single product cell, with
 * a button that opens the product's web detail screen. onAfterViews sets the header title, starts
 * the progress indicator and requests the product. Both callbacks stop the progress; success
 * passes the result to bind and failure goes to the shared error handler. The loaded product is
 * kept in item, and the web-detail button reads it from there. screenName() joins the chosen enum
 * value with an optional suffix.
 */
package kr.co.galdario.toss.views.contents;

import android.widget.FrameLayout;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.ProductWebDetailActivity_;
import kr.co.galdario.toss.views.cells.ProductCell;
import kr.co.galdario.toss.views.cells.ProductCell_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * One product, fetched by productId. The product row (image, name, price, tags, mall, TOSS Pay
 * badge, toss toggle and mall button) is a ProductCell, so tossing and the mall link work as in
 * the lists.
 */
@EFragment(R.layout.fragment_product_detail)
public class ProductDetailFragment extends TossNavigationFragment<MainActivity> {
    /**
     * The value chosen here is the first part of the string that screenName() returns.
     */
    public enum ScreenName {
        ProductDetail,
        MyMallProductDetail,
        TopProductDetail,
        NewProductDetail,
    }

    /**
     * Stays ProductDetail unless setScreenName receives a non-null value.
     */
    ScreenName screenName = ScreenName.ProductDetail;
    /**
     * Optional suffix for screenName(); null and empty both add nothing.
     */
    String addedScreenName = "";

    /**
     * Read from the fragment arguments under the key "productId" during onCreate and passed
     * unchanged to getProduct.
     */
    @FragmentArg
    Integer productId;

    @ViewById(R.id.productContainer)
    FrameLayout productContainer;

    /**
     * Null until the request succeeds, and still null if it fails.
     */
    Product item;

    /**
     * Some callers pass null (TossFeedCard sets no name); the default stays then.
     */
    public void setScreenName(ScreenName screenName) {
        if (screenName != null) {
            this.screenName = screenName;
        }
    }

    /**
     * Null is accepted here; screenName() treats it the same as an empty string.
     */
    public void setAddedScreenName(String addedScreenName) {
        this.addedScreenName = addedScreenName;
    }

    @Override
    public String screenName() {
        // The separator appears only when the suffix is non-empty. For example, TopProductDetail
        // with "Shoes" gives "TopProductDetail - Shoes", and with "" or null it gives just
        // "TopProductDetail".
        return String.format("%s%s%s", screenName.toString()
                , addedScreenName == null || addedScreenName.length() == 0 ? "" : " - "
                , addedScreenName == null ? "" : addedScreenName);
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        getHeader().setTitle(getString(R.string.productDetail));

        // The progress starts before the request is sent, and each callback stops it, so it does
        // not stay up on either outcome.
        startProgress();
        getAPI().getProduct(productId, new ApiResponse<Product>() {
            @Override
            public void onSuccess(Product result) {
                stopProgress();
                bind(result);
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();
                getAPI().baseErrorHandle(error, getBaseActivity());
            }
        });
    }

    void bind(Product result) {
        item = result;
        ProductCell cell = ProductCell_.build(getActivity());
        // Clearing the container first means a repeated bind leaves exactly one cell, never a
        // stack of them.
        productContainer.removeAllViews();
        productContainer.addView(cell);
        // ProductCell.bind stores the product through dbHelper, so the local toss state is kept.
        cell.bind(item, getBaseActivity(), getAPI(), false);
    }

    @Click(R.id.webDetailBtn)
    void webDetailClick() {
        // Before the product has loaded, or after a failed load, the tap is ignored.
        if (item == null) return;
        // The web detail screen takes a list and a start index, so a one-item list starting at 0
        // shows only this product.
        List<Product> items = new ArrayList<>();
        items.add(item);
        ProductWebDetailActivity_.intent(getActivity()).items(items).initialPos(0).start();
    }
}
