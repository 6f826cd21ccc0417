/*
 * Login screen for email and Facebook accounts. On view setup it resets the Facebook session and
 * switches the activity into Facebook login mode, then starts a slow, alternating scroll of an
 * oversized background image and prefills the saved email. The login button and the password
 * field's editor action both run onLoginBtnClick, which checks for empty fields, the email pattern
 * and the 4–12 password length before calling the login API. Success saves the credentials and
 * token, opens the main screen and finishes this activity. Separate buttons push the
 * password-reset and sign-up screens.
 */
package kr.co.galdario.toss.views.accounts;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.widget.LoginButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import ian.and.lib.IanApplication;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.Arrays;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.response.LoginResponse;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.AccountActivity;
import kr.co.galdario.toss.views.MainActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_account_login)
public class LoginFragment extends TossNavigationFragment<AccountActivity>
{
    @ViewById(R.id.emailField)    EditText  emailField;
    @ViewById(R.id.passwordField) EditText  passwordField;
    @ViewById(R.id.fbLoginBtn)    LoginButton fbLoginBtn;
    @ViewById(R.id.background)    ImageView background;

    @Override
    public String screenName() {
        return "Login";
    }

    @Override
    protected void onAfterViews()
    {
        super.onAfterViews();

        fbLoginBtn.setBackgroundResource(R.drawable.fblogin_button);
        // The forced logout runs before login mode is turned on, so each setup of this screen
        // starts the Facebook flow from a logged-out session.
        getBaseActivity().fbForceLogout();
        getBaseActivity().setFacebookLoginMode(true);

        // Removes the button's own icons so only the background resource set above is drawn.
        fbLoginBtn.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        // The permission list is taken from the hosting activity's FB_PERMISSIONS array.
        fbLoginBtn.setReadPermissions(Arrays.asList(getBaseActivity().FB_PERMISSIONS));

        // The image is 1.5 times the display height: on a 1920-pixel display it is 2880 tall.
        int h =(int)(IanApplication.DISPLAY_HEIGHT * 1.5);
        background.getLayoutParams().height = h;

        // Moving up by half the display height exactly exposes the image's bottom: with 1920, the
        // top goes to -960 and the bottom to 2880 - 960 = 1920.
        Animation moving = new TranslateAnimation(0, 0, 0, (float)(-IanApplication.DISPLAY_HEIGHT * 0.5));
        // Each pass takes 30 s. REVERSE with 10 repeats gives 11 alternating passes (330 s),
        // ending on a forward pass, and fillAfter then holds the image moved up.
        moving.setDuration(30000);
        moving.setFillEnabled(true);
        moving.setFillBefore(true);
        moving.setFillAfter(true);
        moving.setRepeatMode(Animation.REVERSE);
        moving.setRepeatCount(10);
        background.startAnimation(moving);

        // Uses the saved email if there is one, otherwise an empty string.
        emailField.setText(getPref().email().getOr(""));
    }

    @Click(R.id.passwordFindBtn)
    void onPasswordFindBtnClick(){
        getBaseActivity().push(PasswordResetFragment_.builder().build());
    }

    @Click(R.id.joinBtn)
    void onJoinBtnClick(){
        // Hands the current email text to the sign-up screen so it is prefilled there.
        getBaseActivity().push(EmailSignupFragment_.builder().initialEmail( emailField.getText().toString() ).build());
    }

    @EditorAction(R.id.passwordField)
    void onEnter(){
        onLoginBtnClick();
    }

    @Click(R.id.loginBtn)
    void onLoginBtnClick()
    {
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        final String email = emailField.getText().toString();
        final String passwd = passwordField.getText().toString();

        // Same order of checks as sign-up, without the consent boxes and the confirmation field.
        if(email.length()==0 || passwd.length()==0) {
            Toast.makeText(getActivity(), R.string.signup_emailAndPasswordCheck, Toast.LENGTH_SHORT).show();
            return;
        }

        String emailreg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        if(!email.matches(emailreg)) {
            Toast.makeText(getActivity(), R.string.signup_invalidEmail, Toast.LENGTH_SHORT).show();
            return;
        }

        if(!(4 <= passwd.length() && passwd.length() <= 12)) {
            Toast.makeText(getActivity(), R.string.signup_invalidPassword2, Toast.LENGTH_SHORT).show();
            return;
        }

        getAPI().login(email, passwd, new ApiResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                GA.event(GAEventCategory.Login, GAEventAction.Email, null);
                getAPI().setUserInfo(email, passwd, result.getToken());

                // Unlike the post-signup login, this starts the main screen without the tutorial.
                MainActivity_.intent(getActivity()).start();
                Toast.makeText(getActivity(), R.string.loginOK, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

            @Override
            public void onError(ApiError error) {
                // 401 means wrong credentials and 404 an unknown email; any other non-zero status
                // shows the body's "message" (network error if unreadable), and status 0 shows the
                // network error.
                if( error.getStatusCode() == 401){
                    Toast.makeText(getActivity(), getString(R.string.invalidLoginInfo), Toast.LENGTH_SHORT).show();
                }
                else if( error.getStatusCode() == 404){
                    Toast.makeText(getActivity(), getString(R.string.NoEmail), Toast.LENGTH_SHORT).show();
                }
                else if (error.getStatusCode() != 0) {
                    try {
                        Gson gson = new GsonBuilder().create();
                        String msg = gson.fromJson(error.getResponseBody(), JsonObject.class).get("message").getAsString();
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                log.error(error);
            }
        });
    }




}
