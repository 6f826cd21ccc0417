/*
 * Drives the account screens through Robolectric: each test opens AccountActivity_ with a view
 * type or MainActivity_ on its Settings tab, types into fields, and clicks views found in the top
 * visible fragment. It then waits with await for a toast, a started intent or a fragment change.
 * Outcomes are checked on screen and against the server through ApiManager, where loginStatus
 * turns a login attempt into 200 or the ApiError status code. The top helper finds the current
 * fragment through the tab adapter and view pager for MainActivity, and through the support
 * fragment manager otherwise. newUser builds each address from the static counter users, so every
 * call in a run signs up a different email.
 */
package kr.co.galdario.toss.views.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ian.and.lib.network.volley.ApiError;
import kr.co.galdario.toss.AppTest;
import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.response.LoginResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.views.AccountActivity;
import kr.co.galdario.toss.views.AccountActivity_;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.MainActivity_;
import kr.co.galdario.toss.views.settings.SettingsMainFragment;

/** Log in, sign up, Facebook, password reset and change, leave, log out, my info, points and coupons. */
public class AccountJobsTest extends AppTest {
    static int users = 0;

    @Test
    public void logInWithEmail() throws Exception {
        // open runs setup, so the activity is created, started and resumed before any view is
        // looked up in its top fragment.
        AccountActivity_ account = open(AccountActivity.AccountViewType.Login);
        assertEquals("로그인", ((TextView) view(account, R.id.header_title_textView)).getText().toString());
        type(account, R.id.emailField, EMAIL);
        type(account, R.id.passwordField, PASSWORD);
        click(account, R.id.loginBtn);

        // A good login both starts the main screen and finishes this one; awaitStarted polls until
        // the started intent appears.
        Intent main = awaitStarted(account);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertEquals(text(R.string.loginOK), ShadowToast.getTextOfLatestToast());
        assertTrue(account.isFinishing());
        assertTrue(ApiManager.getInstance().loginCheck());
    }

    @Test
    public void logInRejectsBadInput() throws Exception {
        AccountActivity_ account = open(AccountActivity.AccountViewType.Login);
        // Each row holds an email, a password and the toast expected. The first three rows fail on
        // the form's own checks, and the last two need the server's answer (wrong password,
        // unknown email).
        String[][] cases = {
                {"", "", text(R.string.signup_emailAndPasswordCheck)},
                {"not-an-email", PASSWORD, text(R.string.signup_invalidEmail)},
                {EMAIL, "abc", text(R.string.signup_invalidPassword2)},
                {EMAIL, "wrong99", text(R.string.invalidLoginInfo)},
                {"nobody@shop.example", PASSWORD, text(R.string.NoEmail)}};
        for (String[] c : cases) {
            // Cleared before each attempt so the await below waits for this attempt's toast and
            // does not match the previous one.
            ShadowToast.reset();
            type(account, R.id.emailField, c[0]);
            type(account, R.id.passwordField, c[1]);
            click(account, R.id.loginBtn);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the five refused attempts started another activity.
        assertNull(shadowOf(account).getNextStartedActivity());
        assertFalse(ApiManager.getInstance().loginCheck());
    }

    @Test
    public void signUpWithEmail() throws Exception {
        AccountActivity_ account = open(AccountActivity.AccountViewType.Login);
        type(account, R.id.emailField, "new1@shop.example");
        // The join button carries the typed email into the sign-up fragment, as the assertion
        // after the wait checks.
        click(account, R.id.joinBtn);
        await(() -> top(account) instanceof EmailSignupFragment);
        assertEquals("new1@shop.example", ((TextView) view(account, R.id.emailField)).getText().toString());

        type(account, R.id.password1Field, "pw1234");
        type(account, R.id.password2Field, "pw1234");
        ((CheckBox) view(account, R.id.tosCheckBox)).setChecked(true);
        ((CheckBox) view(account, R.id.privacyCheckBox)).setChecked(true);
        click(account, R.id.onConfirm);

        Intent main = awaitStarted(account);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // A fresh sign-up opens the main screen with the tutorial flag set.
        assertTrue(main.getBooleanExtra("showTutorial", false));
        assertEquals(text(R.string.loginOK), ShadowToast.getTextOfLatestToast());
        // Logging in again with the same credentials through the API proves the account now exists
        // on the server.
        assertNotNull(AccountJobsTest.<LoginResponse>call(r -> ApiManager.getInstance().login("new1@shop.example", "pw1234", r)));
    }

    @Test
    public void signUpRejectsBadInput() throws Exception {
        AccountActivity_ account = open(AccountActivity.AccountViewType.Login);
        type(account, R.id.emailField, EMAIL);
        click(account, R.id.joinBtn);
        await(() -> top(account) instanceof EmailSignupFragment);

        type(account, R.id.password1Field, "pw1234");
        // The passwords differ here, yet the first toast is about the terms, because the
        // checkboxes are still unchecked.
        type(account, R.id.password2Field, "pw1235");
        click(account, R.id.onConfirm);
        assertEquals(text(R.string.signup_termsCheckMsg), ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(account, R.id.tosCheckBox)).setChecked(true);
        ((CheckBox) view(account, R.id.privacyCheckBox)).setChecked(true);
        click(account, R.id.onConfirm);
        // With both boxes checked, the password mismatch is reported next.
        assertEquals(text(R.string.signup_invalidPassword1), ShadowToast.getTextOfLatestToast());

        // The remaining check needs a server round trip, so the toast is cleared and awaited.
        ShadowToast.reset();
        type(account, R.id.password2Field, "pw1234");
        click(account, R.id.onConfirm);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // EMAIL already belongs to an account, so the server refuses the sign-up and no activity
        // starts.
        assertEquals(text(R.string.existEmail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    /**
     * The Facebook SDK runs here up to its Graph request (it would need facebook.com): an opened session
     * without the email permission is refused, and the token path is driven from snsLogin, as the Graph
     * callback would.
     */
    @Test
    public void logInWithFacebook() throws Exception {
        AccountActivity_ account = open(AccountActivity.AccountViewType.Login);
        // The session carries only public_profile, so the screen refuses it with a toast that
        // mentions email and closes the session.
        Session.openActiveSessionWithAccessToken(account, AccessToken.createFromExistingAccessToken("fb-no-email",
                null, null, AccessTokenSource.TEST_USER, Arrays.asList("public_profile")), null);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("email"));
        assertFalse(Session.getActiveSession().isOpened());

        // The Graph user is built locally with an id and an email and handed straight to snsLogin.
        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setId("1001");
        user.setProperty("email", "fan@facebook.example");
        account.snsLogin(user, "fb-token-1");
        Intent main = awaitStarted(account);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("showTutorial", false));
        // The account activity's result code after a Facebook sign-up is asserted as 4444.
        assertEquals(4444, shadowOf(account).getResultCode());
        // The preferences record the sign-up type and the token passed to snsLogin.
        assertEquals("Facebook", TossApp.getInstance().pref.signupType().get());
        assertEquals("fb-token-1", TossApp.getInstance().pref.snsToken().get());

        // A Facebook account has no password: leaving goes by its Facebook id.
        AccountActivity_ leave = open(AccountActivity.AccountViewType.Exit);
        // On the leave screen, the password container is hidden for this account, so confirming
        // needs no password.
        assertEquals(View.GONE, view(leave, R.id.passwordContainer).getVisibility());
        click(leave, R.id.onConfirm);
        // confirmDialog clears the toast after pressing OK, so the farewell toast asserted below
        // comes from the leave request.
        confirmDialog();
        await(leave::isFinishing);
        assertEquals(text(R.string.quitService_alertBye), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPassword() throws Exception {
        // newUser signs in the account, so the reset screen is expected to prefill this email.
        String email = newUser();
        AccountActivity_ account = open(AccountActivity.AccountViewType.Login);
        click(account, R.id.passwordFindBtn);
        await(() -> top(account) instanceof PasswordResetFragment);
        assertEquals(email, ((TextView) view(account, R.id.emailField)).getText().toString());

        click(account, R.id.confirmButton);
        await(() -> top(account) instanceof LoginFragment);
        assertEquals(text(R.string.passwordResetOK), ShadowToast.getTextOfLatestToast());
        // After the reset, the old password is refused with 401.
        assertEquals(401, loginStatus(email, "pw1234"));

        click(account, R.id.passwordFindBtn);
        await(() -> top(account) instanceof PasswordResetFragment);
        type(account, R.id.emailField, "bad address");
        click(account, R.id.confirmButton);
        // An invalid address is refused at once by the form, so no await is needed. The unknown
        // address below goes to the server and does need one.
        assertEquals(text(R.string.signup_invalidEmail), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(account, R.id.emailField, "nobody@shop.example");
        click(account, R.id.confirmButton);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.NoEmail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePassword() throws Exception {
        String email = newUser();
        // The change-password flow starts from My Info on the Settings tab.
        MainActivity main = settings();
        click(main, R.id.myInfoBtn);
        await(() -> top(main) instanceof MyInfoFragment);
        click(main, R.id.passwordChangeBtn);
        // The change screen is built by hand from the intent that MainActivity started, so its
        // result can be fed back to main at the end.
        Intent started = shadowOf(main).getNextStartedActivity();
        AccountActivity_ change = Robolectric.buildActivity(AccountActivity_.class, started).setup().get();

        type(change, R.id.currentPWField, "pw1234");
        type(change, R.id.newPW1Field, "new1234");
        // The new passwords differ, which gives a different message than a bad current password.
        type(change, R.id.newPW2Field, "new12345");
        click(change, R.id.confirmButton);
        assertEquals(text(R.string.invalidNewPassword), ShadowToast.getTextOfLatestToast());
        // The two new fields now match but hold "new", and that is refused with
        // signup_invalidPassword2.
        type(change, R.id.newPW2Field, "new");
        type(change, R.id.newPW1Field, "new");
        click(change, R.id.confirmButton);
        assertEquals(text(R.string.signup_invalidPassword2), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Only the server knows the current password is wrong, hence the reset and the await.
        type(change, R.id.currentPWField, "wrong1");
        type(change, R.id.newPW1Field, "new1234");
        type(change, R.id.newPW2Field, "new1234");
        click(change, R.id.confirmButton);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.signup_invalidPassword1), ShadowToast.getTextOfLatestToast());

        type(change, R.id.currentPWField, "pw1234");
        click(change, R.id.confirmButton);
        await(change::isFinishing);
        assertEquals(text(R.string.passwordChanged), ShadowToast.getTextOfLatestToast());
        // After a change, the screen finishes with result code 777, the local login is cleared,
        // and only the new password works.
        assertEquals(777, shadowOf(change).getResultCode());
        assertFalse(ApiManager.getInstance().loginCheck());
        assertEquals(200, loginStatus(email, "new1234"));

        // Handing result 777 back to main makes it finish and open the login screen.
        shadowOf(main).receiveResult(started, 777, null);
        assertTrue(main.isFinishing());
        assertLoginStarted(main);
    }

    @Test
    public void leave() throws Exception {
        String email = newUser();
        MainActivity main = settings();
        click(main, R.id.myInfoBtn);
        await(() -> top(main) instanceof MyInfoFragment);
        click(main, R.id.onExitClick);
        Intent started = shadowOf(main).getNextStartedActivity();
        AccountActivity_ leave = Robolectric.buildActivity(AccountActivity_.class, started).setup().get();

        // A wrong password is reported only after the confirmation dialog is accepted and the
        // server answers.
        type(leave, R.id.passwordField, "wrong1");
        click(leave, R.id.onConfirm);
        confirmDialog();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.signup_invalidPassword1), ShadowToast.getTextOfLatestToast());

        type(leave, R.id.passwordField, "pw1234");
        click(leave, R.id.onConfirm);
        confirmDialog();
        await(leave::isFinishing);
        assertEquals(text(R.string.quitService_alertBye), ShadowToast.getTextOfLatestToast());
        // Once the account is gone, a login for it answers 404.
        assertEquals(404, loginStatus(email, "pw1234"));

        // Result code 4444 returned to main also makes it finish.
        shadowOf(main).receiveResult(started, 4444, null);
        assertTrue(main.isFinishing());
    }

    /** A private route answering 401 (the session was replaced) logs out and opens the login screen. */
    @Test
    public void staleSessionIsSentToLogIn() throws Exception {
        String email = newUser();
        AccountActivity_ leave = open(AccountActivity.AccountViewType.Exit);
        // A second API login replaces the session this screen holds, so the leave request meets a
        // 401.
        AccountJobsTest.<LoginResponse>call(r -> ApiManager.getInstance().login(email, "pw1234", r));
        type(leave, R.id.passwordField, "pw1234");
        click(leave, R.id.onConfirm);
        confirmDialog();
        await(leave::isFinishing);
        assertFalse(ApiManager.getInstance().loginCheck());
        assertLoginStarted(leave);
        // The 401 stopped the leave, so the account still exists and its password still works.
        assertEquals(200, loginStatus(email, "pw1234"));
    }

    @Test
    public void myInfoShowsEmailAndSwitchesPushAndLogsOut() throws Exception {
        // Signed in as EMAIL, which My Info shows; the push switch starts on.
        signIn();
        MainActivity main = settings();
        click(main, R.id.myInfoBtn);
        await(() -> top(main) instanceof MyInfoFragment);
        assertEquals(EMAIL, ((TextView) view(main, R.id.emailTextView)).getText().toString());
        ImageButton push = (ImageButton) view(main, R.id.pushSwitch);
        assertEquals(R.drawable.setting_btn_on, shadowOf(push.getDrawable()).getCreatedFromResId());
        // One click turns the push preference off and swaps the switch image to the off drawable.
        push.performClick();
        assertFalse(TossApp.getInstance().pref.isPushShow().get());
        assertEquals(R.drawable.setting_btn_off, shadowOf(push.getDrawable()).getCreatedFromResId());

        // Logging out finishes main, clears the login and starts the login screen.
        click(main, R.id.onLogoutClick);
        assertTrue(main.isFinishing());
        assertFalse(ApiManager.getInstance().loginCheck());
        assertLoginStarted(main);
    }

    @Test
    public void pointsAndCoupons() throws Exception {
        signIn();
        MainActivity main = settings();
        click(main, R.id.myPointCouponBtn);
        // Waiting only for the fragment is not enough; the coupons are added after loading, so the
        // wait also needs at least one child.
        await(() -> top(main) instanceof MyPointCouponFragment
                && ((MyPointCouponFragment) top(main)).couponContainer.getChildCount() > 0);
        // The expected figures are those the server holds for this account: 3,500 points in all,
        // 500 expiring and two coupons. Only the first balance row is shown, and the "more"
        // container is hidden.
        assertEquals("3,500 P", ((TextView) view(main, R.id.totalPointTextView)).getText().toString());
        assertEquals("500 P", ((TextView) view(main, R.id.expiringPointTextView)).getText().toString());
        assertEquals(2, ((MyPointCouponFragment) top(main)).couponContainer.getChildCount());
        assertEquals(View.VISIBLE, view(main, R.id.pointBalance01).getVisibility());
        assertEquals(View.GONE, view(main, R.id.pointBalance02).getVisibility());
        assertEquals(View.GONE, view(main, R.id.pointBalanceMoreContainer).getVisibility());
    }

    // ---- helpers ----

    static AccountActivity_ open(AccountActivity.AccountViewType type) {
        // The generated intent builder puts the view type in the extra "type", which
        // assertLoginStarted reads back.
        Intent intent = AccountActivity_.intent(RuntimeEnvironment.getApplication()).type(type).get();
        return Robolectric.buildActivity(AccountActivity_.class, intent).setup().get();
    }

    /** The main screen on its Settings tab. */
    static MainActivity settings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Tab index 3 is the Settings tab, as the wait for SettingsMainFragment below confirms.
        main.setTab(3, false);
        // view dereferences the fragment's view, so the wait also requires that view to exist, not
        // only the fragment.
        await(() -> top(main) instanceof SettingsMainFragment && top(main).getView() != null);
        return main;
    }

    static Fragment top(Activity activity) {
        // MainActivity's screens live in a view pager, so the current page's fragment is taken
        // from the tab adapter.
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            return main.getTabAdapter().peek(main.getViewPager().getCurrentItem());
        }
        Fragment top = null;
        // For other activities, the last visible non-null fragment in the manager's list wins. If
        // none is visible, null is returned and view fails with a NullPointerException.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f != null && f.isVisible()) top = f;
        return top;
    }

    static View view(Activity activity, int id) {
        // Looks only inside the top fragment's view, so ids in dialogs or other fragments are not
        // found here.
        return top(activity).getView().findViewById(id);
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    static void click(Activity activity, int id) throws Exception {
        view(activity, id).performClick();
        // Calls await with a condition that is already true, so the call returns after await's own
        // processing and waits on no state.
        await(() -> true);
    }

    static void confirmDialog() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cleared so that a caller waiting for a non-null toast sees only toasts raised after the
        // confirmation.
        ShadowToast.reset();
        await(() -> true);
    }

    static Intent awaitStarted(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // hands each intent out once and the value from the successful poll must be kept.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertLoginStarted(Activity from) {
        // Takes the next started intent, so an earlier unconsumed start would be checked instead;
        // with none started, getComponent throws.
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(AccountActivity_.class.getName(), login.getComponent().getClassName());
        assertEquals(AccountActivity.AccountViewType.Login, login.getSerializableExtra("type"));
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int loginStatus(String email, String password) throws Exception {
        // A successful login maps to 200 and an ApiError to its status code, for example 401 after
        // a reset or 404 after leaving. Other exceptions propagate.
        try {
            AccountJobsTest.<LoginResponse>call(r -> ApiManager.getInstance().login(email, password, r));
            return 200;
        } catch (ApiError e) {
            return e.getStatusCode();
        }
    }

    /** Signs up and signs in a fresh account with the password pw1234, as the sign-up screen does. */
    static String newUser() throws Exception {
        final ApiManager api = ApiManager.getInstance();
        final String email = "acct" + (++users) + "@shop.example";
        call(r -> api.signup(email, "pw1234", r));
        LoginResponse login = call(r -> api.login(email, "pw1234", r));
        // Storing the email, the password and the token makes the app act as signed in to this
        // account.
        api.setUserInfo(email, "pw1234", login.getToken());
        return email;
    }
}
