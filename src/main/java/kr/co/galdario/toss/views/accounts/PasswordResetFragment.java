/*
 * Sends a password-recovery request for an email address typed into a single field that is
 * prefilled from stored preferences. The confirm handler hides the keyboard, rejects addresses
 * that fail IanStringUtil.isValidEmail, and shows a progress indicator around the findPassword
 * call. Success shows a confirmation and pops this screen, and errors go first to the shared error
 * handler.
 */
package kr.co.galdario.toss.views.accounts;

import android.widget.EditText;
import android.widget.Toast;

import ian.and.lib.IanStringUtil;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_account_password_reset)
public class PasswordResetFragment extends TossNavigationFragment {
    @ViewById EditText emailField;

    @Override
    public String screenName() {
        return "PasswordRecovery";
    }

    @Click(R.id.confirmButton)
    void onConfirm() {
        // The keyboard is hidden before validation so it is dismissed even when the address is
        // rejected.
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

        String email = emailField.getText().toString();
        if(!IanStringUtil.isValidEmail(email)) {
            Toast.makeText(getActivity(), R.string.signup_invalidEmail, Toast.LENGTH_SHORT).show();
            return;
        }

        // Each callback calls stopProgress first, so the indicator is cleared on both success and
        // error.
        startProgress();

        getAPI().findPassword(email, new ApiResponse() {
            @Override
            public void onSuccess(Object result) {
                stopProgress();

                GA.event(GAEventCategory.PasswordRecovery, GAEventAction.RecoverByEmail, null);

                Toast.makeText(getActivity(), getString(R.string.passwordResetOK), Toast.LENGTH_SHORT).show();
                getBaseActivity().pop();
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();

                // Only when baseErrorHandle returns false, meaning it did not handle the error
                // itself, is the no-such-email message shown.
                if(!getAPI().baseErrorHandle(error, getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.NoEmail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        getHeader().setTitle(getString(R.string.passwordResetTitle));
        // Prefills the last stored email, or an empty field when none is saved.
        emailField.setText(getPref().email().getOr(""));
    }
}
