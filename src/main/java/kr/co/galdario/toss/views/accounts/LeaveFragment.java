/*
 * Deletes the user's account. When the views are ready it reads the stored sign-up type: native
 * accounts keep the password field, and any other type hides it. Confirming shows a dialog whose
 * positive button either checks the typed password and calls leave, or calls leaveWithFacebook
 * with the stored sns id. Both calls share one response that logs out, sets result 4444 and closes
 * the activity.
 */
package kr.co.galdario.toss.views.accounts;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_account_leave)
public class LeaveFragment extends TossNavigationFragment
{
    @ViewById
    EditText passwordField;

    @ViewById
    ViewGroup passwordContainer;

    /**
     * Set in onAfterViews and read later by the dialog's click handler; it stays false until the
     * views are ready.
     */
    boolean isNativeLogin;

    /**
     * Shared by both leave calls, so native and Facebook deletion end the same way.
     */
    ApiResponse response = new ApiResponse() {
        @Override
        public void onSuccess(Object result) {
            GA.event(GAEventCategory.MyInfo, GAEventAction.QuitService, null);
            getAPI().logout();
            // Result 4444 is what MyInfoFragment.onActivityResult watches for to close its own
            // screen as well.
            getActivity().setResult(4444);
            Toast.makeText(getActivity(), getString(R.string.quitService_alertBye), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        @Override
        public void onError(ApiError error) {
            // When baseErrorHandle returns true it has dealt with the error itself and no toast is
            // shown here.
            if(getAPI().baseErrorHandle(error, getActivity()))
                return;

            // Every error that baseErrorHandle does not handle shows this password message.
            Toast.makeText(getActivity(), getString(R.string.signup_invalidPassword1), Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public String screenName() {
        return "QuitService";
    }


    @Click(R.id.onConfirm)
    void onConfirm()
    {
        // Closes the keyboard so the confirmation dialog is not hidden behind it.
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.quitService_alertTitle))
                .setMessage(getString(R.string.quitService_alertMsg))
                .setPositiveButton(getString(R.string.quitService_alertButton), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i)
                    {
                        if (isNativeLogin)
                        {

                            String passwd = passwordField.getText().toString();

                            // Same 4 to 12 rule as sign-up; out-of-range input never reaches the
                            // server, and the dialog is already dismissed, so the user must press
                            // confirm again.
                            if (!(4 <= passwd.length() && passwd.length() <= 12))
                            {
                                Toast.makeText(getActivity(), getString(R.string.signup_invalidPassword2), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            getAPI().leave(passwd, response);
                        }
                        else
                        {
                            // For non-native accounts the stored sns id is sent as the Facebook
                            // id.
                            String facebookId = getPref().snsId().get();
                            getAPI().leaveWithFacebook(facebookId, response);
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(true)
                .show();
    }



    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        getHeader().setTitle(getString(R.string.quitService_alertTitle));

        // Clears focus and hides the keyboard so the screen opens without the keyboard up.
        passwordField.clearFocus();
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);


        String signupString = getPref().signupType().get();
        // The stored string must exactly match a SignUpType constant name, or valueOf throws.
        ApiManager.SignUpType type = ApiManager.SignUpType.valueOf(signupString);

        if (type != ApiManager.SignUpType.Native)
        {
            passwordContainer.setVisibility(View.GONE);
            isNativeLogin = false;
        }
        else
        {
            isNativeLogin=true;
        }
    }
}
