/*
 * Supplies view lookup, argument loading and listener wiring on top of MallListFragment through
 * the AndroidAnnotations notifier. onCreate makes this fragment's notifier current while init_
 * registers the fragment, copies the arguments into isRoot, params and topMsg, and fetches the
 * input method service. onCreateView keeps the root view in contentView_, which findViewById
 * searches. onViewCreated then fires onViewChanged, which binds the widgets, routes the search
 * button and the search field's editor action to onMallSearchFieldEnter, and runs _onAfterViews
 * then onAfterViews. FragmentBuilder_ writes the same bundle keys that injectFragmentArguments_
 * reads back.
 */
package kr.co.galdario.toss.views.contents;

import android.app.Activity;
import android.os.Bundle;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.views.etc.MallListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallListFragment_
    extends MallListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These bundle keys are written by FragmentBuilder_ and read by injectFragmentArguments_. If a
     * string changes on one side only, that argument is silently lost.
     */
    public final static String TOP_MSG_ARG = "topMsg";
    public final static String PARAMS_ARG = "params";
    public final static String IS_ROOT_ARG = "isRoot";
    /**
     * init_ registers this fragment on this notifier, so notifyViewChanged in onViewCreated
     * reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the root view from onCreateView. It is null before that call and after onDestroyView,
     * and findViewById relies on both cases.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the registration inside init_ lands on it. The
        // previous notifier is restored after super.onCreate, so the swap lasts only for this
        // call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so isRoot, params, topMsg and imm are already set when the
        // parent's onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // A lookup made before onCreateView or after onDestroyView returns null instead of
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_mall_list only when the parent returned no view. attachToRoot is false
        // because the fragment manager adds the returned view to container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mall_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so findViewById stops handing out views from a destroyed
        // hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is dereferenced directly, so this needs the fragment to be attached when
        // onCreate runs.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after super.onViewCreated returns. By then contentView_ is set,
        // so the lookups in onViewChanged resolve.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is assigned even when its id is absent from the layout, leaving it null. Only
        // the two listener hookups below check for null.
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        searchBox = ((RelativeLayout) hasViews.findViewById(R.id.searchBox));
        listView = ((MallListView) hasViews.findViewById(R.id.listView));
        searchBtn = ((ImageButton) hasViews.findViewById(R.id.searchBtn));
        topInfoTextView = ((TextView) hasViews.findViewById(R.id.topInfoTextView));
        radioGroup = ((RadioGroup) hasViews.findViewById(R.id.lineup_radio_group));
        lineupConfirmButton = ((Button) hasViews.findViewById(R.id.lineupConfirmButton));
        lineupContainer = ((LinearLayout) hasViews.findViewById(R.id.lineupContainer));
        tagBtn = ((ImageView) hasViews.findViewById(R.id.tagBtn));
        tagContainer = ((LinearLayout) hasViews.findViewById(R.id.tagContainer));
        tagGridView = ((ExpandableListView) hasViews.findViewById(R.id.tagGridView));
        mallSearchField = ((EditText) hasViews.findViewById(R.id.searchField));
        tagConfirmButton = ((Button) hasViews.findViewById(R.id.tagConfirmButton));
        lineupBtn = ((ImageView) hasViews.findViewById(R.id.lineupBtn));
        mallListContainer = ((RelativeLayout) hasViews.findViewById(R.id.mallListContainer));
        if (searchBtn!= null) {
            searchBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MallListFragment_.this.onMallSearchFieldEnter();
                }

            }
            );
        }
        if (mallSearchField!= null) {
            mallSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Returns true for every editor action, including a null event, which marks
                    // the action as handled so the field's default handling is skipped.
                    boolean returnValue = true;
                    MallListFragment_.this.onMallSearchFieldEnter();
                    return returnValue;
                }

            }
            );
        }
        // Here _onAfterViews runs before onAfterViews, the reverse of the order in
        // MyTossMainFragment_ and ProductListFragment_.
        _onAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or a missing key leaves that field's existing value as it was rather
        // than resetting it.
        if (args_ != null) {
            if (args_.containsKey(IS_ROOT_ARG)) {
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
            if (args_.containsKey(PARAMS_ARG)) {
                // Throws ClassCastException if something other than a FilterParams was stored
                // under the params key.
                params = ((FilterParams) args_.getSerializable(PARAMS_ARG));
            }
            if (args_.containsKey(TOP_MSG_ARG)) {
                topMsg = args_.getString(TOP_MSG_ARG);
            }
        }
    }

    /**
     * Each setter writes into the inherited args bundle and returns this, so calls can be chained.
     * build() attaches that bundle to a new MallListFragment_, and injectFragmentArguments_ reads
     * it back in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MallListFragment>
    {


        @Override
        public MallListFragment build() {
            MallListFragment_ fragment_ = new MallListFragment_();
            // The arguments are attached before the fragment is returned, so they are in place
            // before it is added and onCreate runs.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isRoot(boolean isRoot) {
            args.putBoolean(IS_ROOT_ARG, isRoot);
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
