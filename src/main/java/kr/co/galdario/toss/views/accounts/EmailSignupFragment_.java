/*
 * Subclass of EmailSignupFragment that reads the isRoot and initialEmail arguments, inflates the
 * signup layout when the superclass returns no view, and binds the header, email, password and
 * checkbox views. In onCreate, under its own notifier, it registers itself, copies the arguments
 * into fields and fetches the input method manager. onViewCreated fires the notifier, so
 * onViewChanged binds views, attaches click handlers, and calls _onAfterViews then onAfterViews.
 * FragmentBuilder_ writes the arguments into a Bundle that injectFragmentArguments_ reads back
 * under the same keys.
 */
package kr.co.galdario.toss.views.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_account_email_signup and takes the prefilled email as an argument.
 */
public final class EmailSignupFragment_
    extends EmailSignupFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by FragmentBuilder_ and injectFragmentArguments_; both sides read these
     * constants, so they stay in step.
     */
    public final static String INITIAL_EMAIL_ARG = "initialEmail";
    public final static String IS_ROOT_ARG = "isRoot";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; null before it runs and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while no view exists, so lookups outside the view's lifetime give null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view when it supplies one; otherwise inflates with attachToRoot
        // false, since the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_account_email_signup, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass call, so findViewById returns null from here on and the
        // old view hierarchy is no longer referenced.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Needs getActivity to be non-null, so this relies on the fragment being attached when
        // onCreate runs.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now contentView_ is set, which findViewById needs for the binding in onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        emailField = ((EditText) hasViews.findViewById(R.id.emailField));
        password1Field = ((EditText) hasViews.findViewById(R.id.password1Field));
        password2Field = ((EditText) hasViews.findViewById(R.id.password2Field));
        tosCheckBox = ((CheckBox) hasViews.findViewById(R.id.tosCheckBox));
        privacyCheckBox = ((CheckBox) hasViews.findViewById(R.id.privacyCheckBox));
        {
            // Clickable views are looked up but not stored; if an id is absent, that handler is
            // just not attached.
            View view = hasViews.findViewById(R.id.tosClick);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmailSignupFragment_.this.tosClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.privacyClick);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmailSignupFragment_.this.privacyClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.onConfirm);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmailSignupFragment_.this.onConfirmClick();
                    }

                }
                );
            }
        }
        // _onAfterViews runs before onAfterViews, and both run only after every field and listener
        // is set.
        _onAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // containsKey keeps the field's default when an argument is absent;
            // builder().initialEmail("x").build() sets initialEmail to "x" and leaves isRoot
            // unchanged.
            if (args_.containsKey(IS_ROOT_ARG)) {
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
            if (args_.containsKey(INITIAL_EMAIL_ARG)) {
                initialEmail = args_.getString(INITIAL_EMAIL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EmailSignupFragment>
    {


        @Override
        public EmailSignupFragment build() {
            // Returns the subclass so the binding runs, with arguments set before the fragment is
            // attached.
            EmailSignupFragment_ fragment_ = new EmailSignupFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isRoot(boolean isRoot) {
            args.putBoolean(IS_ROOT_ARG, isRoot);
            return this;
        }

        public FragmentBuilder_ initialEmail(String initialEmail) {
            args.putString(INITIAL_EMAIL_ARG, initialEmail);
            return this;
        }

    }

}
