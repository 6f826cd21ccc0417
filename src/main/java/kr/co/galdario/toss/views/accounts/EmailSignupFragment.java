/*
 * Runs the email sign-up form: it checks the two consent boxes, then the email, password match and
 * password length, stopping at the first failure with a toast. When all checks pass it calls the
 * signup API and, on success, logs in with the same email and password through login. The progress
 * indicator started before signup stays up across both requests and is stopped in signup's error
 * path or in either login callback. A successful login saves the credentials and token, opens the
 * main screen with the tutorial and finishes the hosting activity.
 */
package kr.co.galdario.toss.views.accounts;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.response.LoginResponse;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.MainActivity_;
import kr.co.galdario.toss.views.etc.WebBrowserFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.fragment_account_email_signup)
public class EmailSignupFragment extends TossNavigationFragment
{
    /**
     * Set through the generated builder; LoginFragment passes whatever is typed in its email
     * field, so this may be an empty string.
     */
    @FragmentArg String initialEmail;
    @ViewById      EditText  emailField;
    @ViewById      EditText  password1Field;
    @ViewById      EditText  password2Field;
    @ViewById(R.id.tosCheckBox)     CheckBox  tosCheckBox;
    @ViewById(R.id.privacyCheckBox) CheckBox  privacyCheckBox;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        // Prefills the email so the user does not retype what they entered on the login screen.
        emailField.setText(initialEmail);
    }

    @Override
    public String screenName()
    {
        return "EmailSignUp";
    }

    @Click(R.id.tosClick)
    void tosClick() {
        String url="https://docs.google.com/document/d/1YX3qxmqNqeR9lPZj9MhTIgHADGQcPisOXrkEOlPRN2A/pub";
        getBaseActivity().push(WebBrowserFragment_.builder().title(getString(R.string.termsOfService)).url(url).build());
    }
    @Click(R.id.privacyClick)
    void privacyClick() {
        String url="https://docs.google.com/document/d/14cBF8vmLf73yHrYr9ff2VEGcI0rpTbpiFwKGt3r8as4/pub";
        getBaseActivity().push(WebBrowserFragment_.builder().title(getString(R.string.privacyPolicy)).url(url).build());
    }

    @Click(R.id.onConfirm)
    void onConfirmClick()
    {
        // The keyboard is hidden before any check, so every toast below appears with the keyboard
        // already closed.
        imm.hideSoftInputFromWindow(password2Field.getWindowToken(), 0);

        // Both boxes must be ticked, and this is checked before anything is read from the fields.
        if(!(privacyCheckBox.isChecked() && tosCheckBox.isChecked()))
        {
            Toast.makeText(getActivity(), getString(R.string.signup_termsCheckMsg), Toast.LENGTH_SHORT).show();
            return;
        }

        final String email = emailField.getText().toString();
        final String passwd = password1Field.getText().toString();
        final String passwd2 = password2Field.getText().toString();
        // The confirmation field is not tested for emptiness here; an empty confirmation fails the
        // equality check below instead.
        if (email.length() == 0 || passwd.length() == 0)
        {
            Toast.makeText(getActivity(), getString(R.string.signup_emailAndPasswordCheck), Toast.LENGTH_SHORT).show();
            return;
        }

        String emailreg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        if (!email.matches(emailreg))
        {
            Toast.makeText(getActivity(), getString(R.string.signup_invalidEmail), Toast.LENGTH_SHORT).show();
            return;
        }

        // Mismatch is reported before length, so "abc" against "abd" shows the mismatch message,
        // not the length one.
        if (!passwd.equals(passwd2))
        {
            Toast.makeText(getActivity(), getString(R.string.signup_invalidPassword1), Toast.LENGTH_SHORT).show();
            return;
        }

        // Inclusive range of 4 to 12 characters: "abc" (3) and a 13-character password are
        // rejected, "abcd" and a 12-character password pass.
        if (!(4 <= passwd.length() && passwd.length() <= 12))
        {
            Toast.makeText(getActivity(), getString(R.string.signup_invalidPassword2), Toast.LENGTH_SHORT).show();
            return;
        }

        startProgress();
        getAPI().signup(email, passwd, new ApiResponse()
        {
            @Override
            public void onSuccess(Object result)
            {
                GA.event(GAEventCategory.AccountActivity, GAEventAction.CreateAccount, "Email");
                // Progress is not stopped here; login keeps it visible until its own callback
                // runs.
                login(email, passwd);
            }

            @Override
            public void onError(ApiError error)
            {
                stopProgress();
                // 409 means the email is already registered. Other non-zero codes below 500 show
                // the server's "message" field, or the network error when there is none. A status
                // of 0 or 5xx shows the generic network error.
                if (error.getStatusCode() == 409) {
                    Toast.makeText(getActivity(), getString(R.string.existEmail), Toast.LENGTH_SHORT).show();
                }
                else if (error.getStatusCode() != 0 && error.getStatusCode() < 500) {
                    try {
                        JSONObject obj = new JSONObject(error.getResponseBody());
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
                // Logged after the toast in every branch.
                log.error(error);
            }
        });
    }

    /**
     * Reused right after a successful signup; the caller is expected to have already started the
     * progress indicator.
     */
    public void login(final String email, final String passwd) {
        getAPI().login(email, passwd, new ApiResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                stopProgress();
                GA.event(GAEventCategory.Login, GAEventAction.Email, null);
                // The email, password and token are stored before the main screen starts, so that
                // screen can use them.
                getAPI().setUserInfo(email, passwd, loginResponse.getToken());

                // The tutorial flag is set only on this post-signup path; a plain login starts the
                // main screen without it.
                MainActivity_.intent(getActivity()).showTutorial(true).start();
                Toast.makeText(getActivity(), getString(R.string.loginOK), Toast.LENGTH_SHORT).show();


                // Finishing the account activity keeps Back from returning to the signup form.
                getActivity().finish();
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();

                // A non-zero status shows the body's "message" string; a body that is not JSON,
                // has no "message" or has a non-string one throws and falls back to the network
                // error. Status 0 always shows the network error.
                if (error.getStatusCode() != 0) {
                    try {
                        Gson gson = new GsonBuilder().create();
                        String msg = gson.fromJson(error.getResponseBody(), JsonObject.class).get("message").getAsString();
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                log.error(error);
            }
        });
    }
}
