/*
 * Wires PopupDetailFragment to its popup argument and its layout. onCreate reads isRoot and item
 * from the arguments and fetches the input method manager. After the view exists, onViewChanged
 * assigns the header, button, web view container, title and date texts, button container and web
 * view. It sends button taps to buttonClick and then runs the after-views hooks. The notifier swap
 * in onCreate makes the listener registered in init_ the one that onViewCreated fires.
 * FragmentBuilder_ puts isRoot and the popup into the bundle that injectFragmentArguments_ reads
 * back.
 */
package kr.co.galdario.toss.views.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.models.card.PopupCardData;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_popup_detail and takes the popup to show as an argument.
 */
public final class PopupDetailFragment_
    extends PopupDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for the popup in the bundle; the builder's item() and injectFragmentArguments_ must
     * agree on it.
     */
    public final static String ITEM_ARG = "item";
    public final static String IS_ROOT_ARG = "isRoot";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to this instance's notifier, and the previous global
        // notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // No layout is held before onCreateView or after onDestroyView, so the lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_popup_detail is inflated only when the superclass supplies no view, and it is
        // not attached here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_popup_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing this first stops findViewById from returning views of the destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // This runs in onCreate, when getActivity() is available.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged is triggered only after contentView_ is set, so its lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null when its id is missing from fragment_popup_detail.
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        button = ((Button) hasViews.findViewById(R.id.button));
        linearLayout = ((LinearLayout) hasViews.findViewById(R.id.webViewContainer));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        dateTextView = ((TextView) hasViews.findViewById(R.id.dateTextView));
        buttonContainer = ((LinearLayout) hasViews.findViewById(R.id.buttonContainer));
        webView = ((WebView) hasViews.findViewById(R.id.webView));
        // The click listener is attached only when the button is found; taps go to buttonClick.
        if (button!= null) {
            button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PopupDetailFragment_.this.buttonClick();
                }

            }
            );
        }
        // Both hooks run after all seven fields are assigned, with _onAfterViews first.
        _onAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(IS_ROOT_ARG)) {
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
            // The popup travels as a Serializable and is cast back to PopupCardData.Popup. A
            // missing key leaves item unchanged.
            if (args_.containsKey(ITEM_ARG)) {
                item = ((PopupCardData.Popup) args_.getSerializable(ITEM_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PopupDetailFragment>
    {


        @Override
        public PopupDetailFragment build() {
            // Returning the subclass is what makes the argument and view wiring run.
            PopupDetailFragment_ fragment_ = new PopupDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isRoot(boolean isRoot) {
            args.putBoolean(IS_ROOT_ARG, isRoot);
            return this;
        }

        public FragmentBuilder_ item(PopupCardData.Popup item) {
            // Because putSerializable takes a Serializable, the popup type must implement it. The
            // popup goes into the arguments, which the fragment reads back on creation.
            args.putSerializable(ITEM_ARG, item);
            return this;
        }

    }

}
