/*
 * Subclass of SearchMainFragment whose view plumbing runs through the AndroidAnnotations runtime.
 * It inflates fragment_search_main when the superclass returns no view, binds each widget field,
 * attaches click and editor-action listeners, and copies Bundle arguments into fields. In onCreate
 * it installs its own OnViewChangedNotifier, registers itself on it, injects arguments and fetches
 * the input method service. Later, onViewCreated fires that notifier, which calls onViewChanged
 * with this fragment as the source of views. findViewById goes through the stored content view, so
 * lookups only work between onCreateView and onDestroyView. Instances come from FragmentBuilder_,
 * whose setters write the same keys that injectFragmentArguments_ reads.
 */
package kr.co.galdario.toss.views.contents;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.views.etc.MallListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchMainFragment_
    extends SearchMainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. init_ registers the fragment on it and onViewCreated fires it, and
     * that is the only path that reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. Every findViewById lookup goes through it, and it is cleared in
     * onDestroyView so views from a destroyed hierarchy are not returned.
     */
    private View contentView_;
    /**
     * Argument keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them. Changing one string on only one side silently drops that argument.
     */
    public final static String IS_ROOT_ARG = "isRoot";
    public final static String P_TOP_MSG_ARG = "pTopMsg";
    public final static String P_PARAMS_ARG = "pParams";
    public final static String PARAMS_ARG = "params";
    public final static String TOP_MSG_ARG = "topMsg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches to it and not to whichever notifier was current
        // before. The previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and imm are already assigned when super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView instead of throwing. This is
        // why each listener hookup in onViewChanged checks for null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes priority. The layout is inflated only as a
        // fallback, with attachToRoot false, because the fragment manager adds the returned view
        // to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_search_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so findViewById returns null once the hierarchy is
        // torn down.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads getArguments() here. getActivity() on the next line is usable because onCreate
        // runs after the fragment has been attached.
        injectFragmentArguments_();
        imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the superclass has handled the new view. By then contentView_ is set,
        // so onViewChanged can resolve ids through this fragment's own findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments. Chain the setters, then call build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the current content view, and an id missing from the layout
        // leaves its field null rather than failing. Some fields read ids with other names:
        // mallSearchField uses searchField, categorySearchButton uses productSearchButton, and
        // radioGroup uses lineup_radio_group.
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        searchBtn = ((ImageButton) hasViews.findViewById(R.id.searchBtn));
        mallListContainer = ((RelativeLayout) hasViews.findViewById(R.id.mallListContainer));
        mallSearchField = ((EditText) hasViews.findViewById(R.id.searchField));
        pTopInfoTextView = ((TextView) hasViews.findViewById(R.id.pTopInfoTextView));
        pFirstCategoryContainer02 = ((RelativeLayout) hasViews.findViewById(R.id.pFirstCategoryContainer02));
        mallSearchButton = ((TextView) hasViews.findViewById(R.id.mallSearchButton));
        pTagConfirmButton = ((Button) hasViews.findViewById(R.id.pTagConfirmButton));
        pProductListContainer = ((RelativeLayout) hasViews.findViewById(R.id.pProductListContainer));
        pLineupContainer = ((LinearLayout) hasViews.findViewById(R.id.pLineupContainer));
        pFirstListView01 = ((ListView) hasViews.findViewById(R.id.pFirstListView01));
        tagContainer = ((LinearLayout) hasViews.findViewById(R.id.tagContainer));
        pLineupBtn = ((ImageView) hasViews.findViewById(R.id.pLineupBtn));
        pSecondListView = ((ListView) hasViews.findViewById(R.id.pSecondListView));
        pGoTopButton = ((ImageButton) hasViews.findViewById(R.id.pGoTopButton));
        pTagGridView = ((ExpandableListView) hasViews.findViewById(R.id.pTagGridView));
        searchBox = ((RelativeLayout) hasViews.findViewById(R.id.searchBox));
        lineupConfirmButton = ((Button) hasViews.findViewById(R.id.lineupConfirmButton));
        pSecondCategoryContainer = ((RelativeLayout) hasViews.findViewById(R.id.pSecondCategoryContainer));
        radioGroup = ((RadioGroup) hasViews.findViewById(R.id.lineup_radio_group));
        pCategoryBtn01 = ((TextView) hasViews.findViewById(R.id.pCategoryBtn01));
        pRadioGroup = ((RadioGroup) hasViews.findViewById(R.id.p_lineup_radio_group));
        topInfoTextView = ((TextView) hasViews.findViewById(R.id.topInfoTextView));
        pLineupConfirmButton = ((Button) hasViews.findViewById(R.id.pLineupConfirmButton));
        lineupBtn = ((ImageView) hasViews.findViewById(R.id.lineupBtn));
        pCategoryBtn02 = ((TextView) hasViews.findViewById(R.id.pCategoryBtn02));
        pTagBtn = ((ImageView) hasViews.findViewById(R.id.pTagBtn));
        mallList = ((MallListView) hasViews.findViewById(R.id.mallListView));
        pGridView = ((RecyclerView) hasViews.findViewById(R.id.pGridView));
        pTagContainer = ((LinearLayout) hasViews.findViewById(R.id.pTagContainer));
        tagGridView = ((ExpandableListView) hasViews.findViewById(R.id.tagGridView));
        pFirstListView02 = ((ListView) hasViews.findViewById(R.id.pFirstListView02));
        lineupContainer = ((LinearLayout) hasViews.findViewById(R.id.lineupContainer));
        container = ((ViewFlipper) hasViews.findViewById(R.id.container));
        pFirstCategoryContainer01 = ((RelativeLayout) hasViews.findViewById(R.id.pFirstCategoryContainer01));
        categorySearchButton = ((TextView) hasViews.findViewById(R.id.productSearchButton));
        tagConfirmButton = ((Button) hasViews.findViewById(R.id.tagConfirmButton));
        tagBtn = ((ImageView) hasViews.findViewById(R.id.tagBtn));
        {
            // This is the same productSearchButton view that was just stored in
            // categorySearchButton. Its clicks go to productSearchModeButtonClick.
            View view = hasViews.findViewById(R.id.productSearchButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchMainFragment_.this.productSearchModeButtonClick();
                    }

                }
                );
            }
        }
        {
            // The search button and the keyboard action on searchField both call
            // onMallSearchFieldEnter, so the two entry points behave the same.
            View view = hasViews.findViewById(R.id.searchBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchMainFragment_.this.onMallSearchFieldEnter();
                    }

                }
                );
            }
        }
        {
            // Clicks on pGoTopButton go to goTopButtonClick.
            View view = hasViews.findViewById(R.id.pGoTopButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchMainFragment_.this.goTopButtonClick();
                    }

                }
                );
            }
        }
        {
            // Clicks on mallSearchButton go to mallSearchModeButtonClick.
            View view = hasViews.findViewById(R.id.mallSearchButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchMainFragment_.this.mallSearchModeButtonClick();
                    }

                }
                );
            }
        }
        if (mallSearchField != null) {
            // Fires for every editor action id, not only a search or done action.
            mallSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    SearchMainFragment_.this.onMallSearchFieldEnter();
                    // Returning true consumes the action, so the editor's default handling does
                    // not also run.
                    return true;
                }

            }
            );
        }
        // Runs only once every field and listener above is in place, so both hooks can use them.
        // onAfterViews always runs before _onAfterViews.
        onAfterViews();
        _onAfterViews();
    }

    private void injectFragmentArguments_() {
        // A field is copied only when its key is present. A missing key leaves the field at its
        // current value instead of overwriting it with false or null.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(IS_ROOT_ARG)) {
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
            if (args_.containsKey(P_TOP_MSG_ARG)) {
                pTopMsg = args_.getString(P_TOP_MSG_ARG);
            }
            if (args_.containsKey(P_PARAMS_ARG)) {
                // The cast assumes a FilterParams was stored under this key, as the builder's
                // pParams setter does.
                pParams = ((FilterParams) args_.getSerializable(P_PARAMS_ARG));
            }
            if (args_.containsKey(PARAMS_ARG)) {
                params = ((FilterParams) args_.getSerializable(PARAMS_ARG));
            }
            if (args_.containsKey(TOP_MSG_ARG)) {
                topMsg = args_.getString(TOP_MSG_ARG);
            }
        }
    }

    /**
     * Fluent builder. Each setter puts one key into the inherited args Bundle and returns the
     * builder. build() returns a new SearchMainFragment_ carrying that Bundle, which
     * injectFragmentArguments_ reads during onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SearchMainFragment>
    {


        @Override
        public SearchMainFragment build() {
            SearchMainFragment_ fragment_ = new SearchMainFragment_();
            // Arguments are attached to the fragment before it is handed back to the caller.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isRoot(boolean isRoot) {
            args.putBoolean(IS_ROOT_ARG, isRoot);
            return this;
        }

        public FragmentBuilder_ pTopMsg(String pTopMsg) {
            args.putString(P_TOP_MSG_ARG, pTopMsg);
            return this;
        }

        public FragmentBuilder_ pParams(FilterParams pParams) {
            args.putSerializable(P_PARAMS_ARG, pParams);
            return this;
        }

        public FragmentBuilder_ params(FilterParams params) {
            args.putSerializable(PARAMS_ARG, params);
            return this;
        }

        public FragmentBuilder_ topMsg(String topMsg) {
            args.putString(TOP_MSG_ARG, topMsg);
            return this;
        }

    }

}
