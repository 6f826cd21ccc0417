/*
 * Binds MyTossMainFragment to its layout, arguments and click handlers, and decodes the activity
 * result it waits for. onCreate swaps in this fragment's notifier while init_ registers the
 * fragment, loads isRoot and topMsg, and fetches the input method service. onCreateView stores the
 * root for findViewById, and onViewCreated triggers onViewChanged. That method fills the widget
 * fields, wires confirmButton to onOrderBtnClick and productListbtn to onProductListbtnClick, and
 * then runs onAfterViews and _onAfterViews. onActivityResult turns request code 1000 into onResult
 * with the FilterParams found under the params extra.
 */
package kr.co.galdario.toss.views.contents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.timroes.android.listview.EnhancedListView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyTossMainFragment_
    extends MyTossMainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key of the intent extra read in onActivityResult, not a fragment argument. There is no
     * params argument here, so the builder offers only isRoot and topMsg.
     */
    public final static String PARAMS_EXTRA = "params";
    public final static String TOP_MSG_ARG = "topMsg";
    public final static String IS_ROOT_ARG = "isRoot";
    /**
     * Holds this fragment as its listener once init_ registers it, so notifyViewChanged reaches
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the inflated root. It is null outside the span from onCreateView to onDestroyView, and
     * findViewById returns null then.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The temporary notifier swap catches the registration made in init_. The old notifier is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and imm are in place before super.onCreate runs its body.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_mytoss_main without attaching it to container, only when the parent's
        // onCreateView returned null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mytoss_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root before super makes later lookups return null rather than stale views.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // This line needs an attached activity, since the result of getActivity() is used without
        // a null check.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, with contentView_ already set, so the lookups in
        // onViewChanged search the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyTossMainFragment_.FragmentBuilder_ builder() {
        return new MyTossMainFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field whose id is missing from the layout is set to null without any check.
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        totalContainer = ((LinearLayout) hasViews.findViewById(R.id.totalContainer));
        categoryBtn01 = ((TextView) hasViews.findViewById(R.id.categoryBtn01));
        secondCategoryContainer = ((RelativeLayout) hasViews.findViewById(R.id.secondCategoryContainer));
        tagContainer = ((LinearLayout) hasViews.findViewById(R.id.tagContainer));
        topInfoTextView = ((TextView) hasViews.findViewById(R.id.topInfoTextView));
        firstListView01 = ((ListView) hasViews.findViewById(R.id.firstListView01));
        lineupBtn = ((ImageView) hasViews.findViewById(R.id.lineupBtn));
        lineupContainer = ((LinearLayout) hasViews.findViewById(R.id.lineupContainer));
        radioGroup = ((RadioGroup) hasViews.findViewById(R.id.lineup_radio_group));
        firstCategoryContainer01 = ((RelativeLayout) hasViews.findViewById(R.id.firstCategoryContainer01));
        tagGridView = ((ExpandableListView) hasViews.findViewById(R.id.tagGridView));
        firstCategoryContainer02 = ((RelativeLayout) hasViews.findViewById(R.id.firstCategoryContainer02));
        categoryBtn02 = ((TextView) hasViews.findViewById(R.id.categoryBtn02));
        tossExplainTextView = ((TextView) hasViews.findViewById(R.id.tossExplainTextView));
        myTossContainer = ((LinearLayout) hasViews.findViewById(R.id.myTossContainer));
        emptyContainer = ((RelativeLayout) hasViews.findViewById(R.id.emptyContainer));
        tagBtn = ((ImageView) hasViews.findViewById(R.id.tagBtn));
        listView = ((EnhancedListView) hasViews.findViewById(R.id.listView));
        secondListView = ((ListView) hasViews.findViewById(R.id.secondListView));
        firstListView02 = ((ListView) hasViews.findViewById(R.id.firstListView02));
        lineupConfirmButton = ((Button) hasViews.findViewById(R.id.lineupConfirmButton));
        tagConfirmButton = ((Button) hasViews.findViewById(R.id.tagConfirmButton));
        {
            View view = hasViews.findViewById(R.id.confirmButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyTossMainFragment_.this.onOrderBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.productListbtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyTossMainFragment_.this.onProductListbtnClick();
                    }

                }
                );
            }
        }
        // onAfterViews runs before _onAfterViews here, after every field above has been assigned.
        onAfterViews();
        _onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or an absent key, the field keeps its prior value.
        if (args_!= null) {
            if (args_.containsKey(IS_ROOT_ARG)) {
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
            if (args_.containsKey(TOP_MSG_ARG)) {
                topMsg = args_.getString(TOP_MSG_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is decoded. Any other code just passes through
        // super.onActivityResult.
        switch (requestCode) {
            case 1000:
                FilterParams params = null;
                // A null intent or an intent without extras becomes an empty bundle, so the cast
                // below sees null. For example, a result delivered with data == null still calls
                // onResult(resultCode, null).
                Bundle bundle = data!= null &&data.getExtras() != null?data.getExtras():new Bundle();
                params = ((FilterParams) bundle.getSerializable(PARAMS_EXTRA));
                onResult(resultCode, params);
                break;
        }
    }

    /**
     * Chained setters fill the args bundle, and build() hands it to a new MyTossMainFragment_,
     * where injectFragmentArguments_ reads it in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MyTossMainFragment_.FragmentBuilder_, MyTossMainFragment>
    {


        @Override
        public MyTossMainFragment build() {
            MyTossMainFragment_ fragment_ = new MyTossMainFragment_();
            // The arguments are attached before the fragment is returned, so they are present
            // before it is added and onCreate runs.
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyTossMainFragment_.FragmentBuilder_ isRoot(boolean isRoot) {
            args.putBoolean(IS_ROOT_ARG, isRoot);
            return this;
        }

        public MyTossMainFragment_.FragmentBuilder_ topMsg(String topMsg) {
            args.putString(TOP_MSG_ARG, topMsg);
            return this;
        }

    }

}
