/*
 * Subclass that wires ProductDetailFragment to its arguments and layout. On creation it reads
 * isRoot and productId from the argument bundle. It inflates fragment_product_detail if the parent
 * supplies no view. After the view exists, it assigns header and productContainer, hooks the
 * web-detail button, and runs the after-views methods. onCreate installs this instance's notifier
 * so the listener registered in init_ attaches to it; onViewCreated later fires that notifier,
 * which calls onViewChanged. FragmentBuilder_ writes the arguments into the bundle that
 * injectFragmentArguments_ reads back.
 */
package kr.co.galdario.toss.views.contents;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductDetailFragment_
    extends ProductDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys link the builder to injectFragmentArguments_, so both sides must use the same
     * strings.
     */
    public final static String PRODUCT_ID_ARG = "productId";
    public final static String IS_ROOT_ARG = "isRoot";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on it.
        // Restoring the previous notifier afterwards leaves the global one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no layout, so lookups return null
        // rather than views that are gone.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; the layout is inflated only when it returns
        // null. attachToRoot is false because the fragment machinery attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_product_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that findViewById stops reaching into the destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // This needs getActivity(), which is available because init_ runs from onCreate.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged can find views only after contentView_ has been set, which is why the
        // notifier fires here and not in onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is missing from the layout. The button listener is
        // attached only when the view is found.
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        productContainer = ((FrameLayout) hasViews.findViewById(R.id.productContainer));
        {
            View view = hasViews.findViewById(R.id.webDetailBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProductDetailFragment_.this.webDetailClick();
                    }

                }
                );
            }
        }
        // Both after-views hooks run only after every field above has been assigned, with
        // _onAfterViews first.
        _onAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The containsKey checks mean a missing key keeps the field's current value instead of
            // overwriting it with a bundle default.
            if (args_.containsKey(IS_ROOT_ARG)) {
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
            if (args_.containsKey(PRODUCT_ID_ARG)) {
                // productId is stored as a Serializable so the Integer, including null, is carried
                // as is and cast back here.
                productId = ((Integer) args_.getSerializable(PRODUCT_ID_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ProductDetailFragment>
    {


        @Override
        public ProductDetailFragment build() {
            // Building this subclass, not the annotated class, is what makes the argument and view
            // wiring above run.
            ProductDetailFragment_ fragment_ = new ProductDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isRoot(boolean isRoot) {
            args.putBoolean(IS_ROOT_ARG, isRoot);
            return this;
        }

        public FragmentBuilder_ productId(Integer productId) {
            // putSerializable also accepts a null productId, which injectFragmentArguments_ then
            // reads back as null.
            args.putSerializable(PRODUCT_ID_ARG, productId);
            return this;
        }

    }

}
