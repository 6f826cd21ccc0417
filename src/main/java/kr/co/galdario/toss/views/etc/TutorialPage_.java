/*
 * Builds the tutorial page fragment on top of TutorialPage. It copies fragment arguments into the
 * parent's fields, inflates fragment_tutorial_page, binds the title, text, image and two buttons,
 * and then calls onAfterViews. During onCreate the instance's OnViewChangedNotifier is made
 * current so that init_ registers this fragment with it. onViewCreated later fires that notifier,
 * which runs onViewChanged; its lookups go through findViewById, which searches only the view kept
 * by onCreateView. So arguments are read before any view is bound, and bound views exist only
 * between onCreateView and onDestroyView.
 */
package kr.co.galdario.toss.views.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialPage_
    extends TutorialPage
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys for each injected argument. injectFragmentArguments_ reads exactly these names,
     * so a caller putting arguments in by hand must use the same strings.
     */
    public final static String TITLE_ARG = "title";
    public final static String TEXT_ARG = "text";
    public final static String CONTENT_IMAGE_RES_ARG = "contentImageRes";
    public final static String LEFT_BTN_IMAGE_RES_ARG = "leftBtnImageRes";
    public final static String RIGHT_BTN_IMAGE_RES_ARG = "rightBtnImageRes";
    public final static String BTN_LABEL_ARG = "btnLabel";
    public final static String LEFT_MOVES_ARG = "leftMoves";
    public final static String RIGHT_MOVES_ARG = "rightMoves";
    /**
     * Collects the listeners registered during init_ and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView, so
     * findViewById returns null in those windows.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in init_ lands on it. The
        // previous notifier is restored right after super.onCreate, so whatever was current before
        // gets it back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields and imm are already set when the
        // parent's onCreate runs.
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
        // A view supplied by the parent wins. Only a null result falls back to inflating the
        // default layout, with attachToRoot false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so any lookup during the parent's teardown gets null instead of
        // reaching the discarded view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity is read inside onCreate, when the fragment is already attached to its
        // activity.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can return null if the layout lacks the id; click listeners are attached only
        // to buttons that were found.
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
        textView = ((TextView) hasViews.findViewById(R.id.textView));
        contentImageView = ((ImageView) hasViews.findViewById(R.id.contentImageView));
        leftBtn = ((Button) hasViews.findViewById(R.id.leftBtn));
        rightBtn = ((Button) hasViews.findViewById(R.id.rightBtn));
        if (leftBtn!= null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TutorialPage_.this.leftClick(view);
                }

            }
            );
        }
        if (rightBtn!= null) {
            rightBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TutorialPage_.this.rightClick(view);
                }

            }
            );
        }
        // Runs last, after every view field and click listener is set, so onAfterViews can use
        // them together with the injected arguments.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A key is read only when present. A missing argument leaves the field at its
            // TutorialPage default rather than resetting it to null, 0 or false.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(TEXT_ARG)) {
                text = args_.getString(TEXT_ARG);
            }
            if (args_.containsKey(CONTENT_IMAGE_RES_ARG)) {
                contentImageRes = args_.getInt(CONTENT_IMAGE_RES_ARG);
            }
            if (args_.containsKey(LEFT_BTN_IMAGE_RES_ARG)) {
                leftBtnImageRes = args_.getInt(LEFT_BTN_IMAGE_RES_ARG);
            }
            if (args_.containsKey(RIGHT_BTN_IMAGE_RES_ARG)) {
                rightBtnImageRes = args_.getInt(RIGHT_BTN_IMAGE_RES_ARG);
            }
            if (args_.containsKey(BTN_LABEL_ARG)) {
                btnLabel = args_.getString(BTN_LABEL_ARG);
            }
            if (args_.containsKey(LEFT_MOVES_ARG)) {
                leftMoves = args_.getBoolean(LEFT_MOVES_ARG);
            }
            if (args_.containsKey(RIGHT_MOVES_ARG)) {
                rightMoves = args_.getBoolean(RIGHT_MOVES_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TutorialPage>
    {


        @Override
        public TutorialPage build() {
            // Instantiates this subclass rather than TutorialPage, so the injection above runs;
            // the builder's args bundle becomes the fragment's arguments.
            TutorialPage_ fragment_ = new TutorialPage_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
