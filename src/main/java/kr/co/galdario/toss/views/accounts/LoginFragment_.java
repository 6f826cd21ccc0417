/*
 * Subclass of LoginFragment that reads the isRoot argument, inflates the login layout when the
 * superclass returns no view, and binds the header, email and password fields, the Facebook
 * LoginButton and the background image. In onCreate, under its own notifier, it registers itself,
 * injects the argument and fetches the input method manager. onViewCreated fires the notifier, so
 * onViewChanged binds the fields, wires the password-find, join and login buttons and the password
 * field's editor action, and then calls _onAfterViews and onAfterViews. FragmentBuilder_ writes
 * isRoot into the arguments that injectFragmentArguments_ reads back.
 */
package kr.co.galdario.toss.views.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.LoginButton;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_account_login and wires the login, join and password-find actions.
 */
public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    public final static String IS_ROOT_ARG = "isRoot";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The fragment's root view, present only between onCreateView and onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier just around init_ and super.onCreate scopes the registration to
        // this instance; the old one is put back after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null outside the view's lifetime, so callers get null rather than an exception.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins; inflation with attachToRoot false happens only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_account_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears down, so later lookups return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Requires an attached fragment, since getActivity is dereferenced.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ is set by this point, so the lookups in onViewChanged find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        emailField = ((EditText) hasViews.findViewById(R.id.emailField));
        passwordField = ((EditText) hasViews.findViewById(R.id.passwordField));
        // Cast to the Facebook SDK LoginButton; a different view type under this id would throw.
        fbLoginBtn = ((LoginButton) hasViews.findViewById(R.id.fbLoginBtn));
        background = ((ImageView) hasViews.findViewById(R.id.background));
        {
            // Looked up but not stored; a missing id leaves the button without a handler.
            View view = hasViews.findViewById(R.id.passwordFindBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginFragment_.this.onPasswordFindBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.joinBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginFragment_.this.onJoinBtnClick();
                    }

                }
                );
            }
        }
        // Uses the already-bound field, so the listener is attached only when passwordField was
        // found.
        if (passwordField!= null) {
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Returns true for every action id and even when event is null, so onEnter
                    // runs on any editor action and the default handling is consumed.
                    boolean returnValue = true;
                    LoginFragment_.this.onEnter();
                    return returnValue;
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.loginBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginFragment_.this.onLoginBtnClick();
                    }

                }
                );
            }
        }
        // _onAfterViews runs first, then onAfterViews, both after all binding.
        _onAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Absent key leaves isRoot at its default.
            if (args_.containsKey(IS_ROOT_ARG)) {
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginFragment>
    {


        @Override
        public LoginFragment build() {
            // Returns the subclass with its arguments already set.
            LoginFragment_ fragment_ = new LoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isRoot(boolean isRoot) {
            args.putBoolean(IS_ROOT_ARG, isRoot);
            return this;
        }

    }

}
