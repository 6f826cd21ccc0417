/*
 * Hosts the account screens in a navigation container. On the first resume it sets up the
 * container and pushes the login, email sign-up, password change or leave fragment chosen by the
 * type extra, which defaults to login.
 */
package kr.co.galdario.toss.views;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.views.accounts.EmailSignupFragment_;
import kr.co.galdario.toss.views.accounts.LeaveFragment_;
import kr.co.galdario.toss.views.accounts.LoginFragment_;
import kr.co.galdario.toss.views.accounts.PasswordChangeFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_account)
public class AccountActivity extends TossNavigationActivity {
    public static enum AccountViewType {
        Login, EmailSignUp, PasswordChange, Exit
    }

    /**
     * Filled from the launching intent's extra when one is given; otherwise it stays Login.
     */
    @Extra
    AccountViewType type = AccountViewType.Login;

    @Override
    public void onResume() {
        super.onResume();
        //기본적으로 새로 만들기
        if (initialized == false) {
            initialized = true;
            init(R.id.container);
            setView(type);
        }
    }

    /**
     * Each of the four values builds its fragment, so push always gets a non-null one; a null type
     * throws at the switch.
     */
    public void setView(AccountViewType type) {
        TossNavigationFragment f = null;
        switch (type) {
            case Login:
                f = LoginFragment_.builder().build();
                break;
            case EmailSignUp:
                f = EmailSignupFragment_.builder().build();
                break;
            case PasswordChange:
                f = PasswordChangeFragment_.builder().build();
                break;
            case Exit:
                f = LeaveFragment_.builder().build();
                break;
        }
        push(f);
    }

    /**
     * Set once in onResume and never cleared here.
     */
    boolean initialized = false;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
    }

    @Override
    public String screenName() {
        return null;
    }

    @Override
    public boolean DoNotTracking() {
        return true;
    }
}
