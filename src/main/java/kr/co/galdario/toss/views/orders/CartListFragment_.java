/*
 * Builds the cart screen's fragment in two stages joined by onViewChangedNotifier_. During
 * onCreate it reads its arguments and fetches the input-method service. Once the view exists,
 * onViewCreated binds the layout's views into the parent's fields, attaches the order-button
 * listener and runs the after-view hooks. All lookups go through findViewById, which reads
 * contentView_, so binding only works between onCreateView and onDestroyView. FragmentBuilder_
 * stores the isRoot flag in the argument bundle that injectFragmentArguments_ reads back.
 */
package kr.co.galdario.toss.views.orders;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.timroes.android.listview.EnhancedListView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.views.cells.cartlist.CartTabCell;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_cart_list and binds both cart lists, their tabs and the totals.
 */
public final class CartListFragment_
    extends CartListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Written by FragmentBuilder_.isRoot and read by injectFragmentArguments_; both depend on this
     * one key.
     */
    public final static String IS_ROOT_ARG = "isRoot";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is made current before init_ so that init_'s registration lands on
        // it; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so isRoot and imm are already set when the parent's onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null rather than throwing when no view is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Only reached when the parent returned no view; attachToRoot is false because the
            // fragment manager attaches the returned view itself, and container only supplies
            // layout parameters.
            contentView_ = inflater.inflate(R.layout.fragment_cart_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so the old hierarchy can be released and later lookups return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated runs first; notifyViewChanged then calls onViewChanged(this), which
        // does all the binding.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the inflated layout leaves its field null here rather than failing.
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        normalPayContainer = ((LinearLayout) hasViews.findViewById(R.id.normalPayContainer));
        tossPayContainer = ((LinearLayout) hasViews.findViewById(R.id.tossPayContainer));
        tabContainer = ((LinearLayout) hasViews.findViewById(R.id.tabContainer));
        tossPayTabBtn = ((CartTabCell) hasViews.findViewById(R.id.tossPayTabBtn));
        normalPayTabBtn = ((CartTabCell) hasViews.findViewById(R.id.normalPayTabBtn));
        normalPayListView = ((EnhancedListView) hasViews.findViewById(R.id.normalPaylistView));
        listView = ((EnhancedListView) hasViews.findViewById(R.id.listView));
        bottomHandler = ((ImageView) hasViews.findViewById(R.id.bottomHandler));
        bottomContainer = ((LinearLayout) hasViews.findViewById(R.id.bottomContainer));
        bottomStickyContainer = ((LinearLayout) hasViews.findViewById(R.id.bottomStickyContainer));
        cartTotalMallCount = ((TextView) hasViews.findViewById(R.id.cartTotalMallCount));
        cartTotalProductPrice = ((TextView) hasViews.findViewById(R.id.cartTotalProductPrice));
        cartTotalDeliveryPrice = ((TextView) hasViews.findViewById(R.id.cartTotalDeliveryPrice));
        cartTotalPrice = ((TextView) hasViews.findViewById(R.id.cartTotalPrice));
        cartSavePoint = ((TextView) hasViews.findViewById(R.id.cartSavePoint));
        {
            // No listener is attached if the order button is absent; when present, each tap calls
            // onCartOrderBtnClick.
            View view = hasViews.findViewById(R.id.cartOrderBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CartListFragment_.this.onCartOrderBtnClick();
                    }

                }
                );
            }
        }
        // Both hooks run only after every field above is assigned, _onAfterViews first.
        _onAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // isRoot is changed only when the key is present, so a fragment built without
            // isRoot(...) keeps whatever value the field already had.
            if (args_.containsKey(IS_ROOT_ARG)) {
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CartListFragment>
    {


        @Override
        public CartListFragment build() {
            CartListFragment_ fragment_ = new CartListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isRoot(boolean isRoot) {
            // Example: builder().isRoot(true).build() stores true under "isRoot", so that
            // fragment's onCreate sets isRoot to true; returning this allows chaining.
            args.putBoolean(IS_ROOT_ARG, isRoot);
            return this;
        }

    }

}
