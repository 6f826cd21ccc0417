/*
 * Lets a signed-in user change their password: the confirm handler checks the two new entries
 * match and that the current and new passwords are 4 to 12 characters long, then sends both to
 * changePassword. Success logs the user out and finishes the hosting activity with a result code,
 * while errors map to either a network message or an invalid-password message.
 */
package kr.co.galdario.toss.views.accounts;

import android.widget.EditText;
import android.widget.Toast;

import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_account_password_change)
public class PasswordChangeFragment extends TossNavigationFragment {
    @ViewById(R.id.currentPWField) EditText currentPwField;
    @ViewById(R.id.newPW1Field) EditText newPw1Field;
    @ViewById(R.id.newPW2Field) EditText newPw2Field;

    @Override
    public String screenName() {
        return "PasswordChangeScreen";
    }

    @Click(R.id.confirmButton)
    void OnConfirm() {
        String current = currentPwField.getText().toString();
        String new1 = newPw1Field.getText().toString();
        String new2 = newPw2Field.getText().toString();

        if(!new1.equals(new2)) {
            Toast.makeText(getActivity(), getString(R.string.invalidNewPassword), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only new2 is length-checked, which also covers new1 since they are equal by now; e.g. a
        // 3-character current password fails here.
        if(4 <= current.length() && current.length() <= 12
                && 4 <= new2.length() && new2.length() <= 12) {
        } else {
            Toast.makeText(getActivity(), R.string.signup_invalidPassword2, Toast.LENGTH_SHORT).show();
            return;
        }

        getAPI().changePassword(current, new2, new ApiResponse() {
            @Override
            public void onSuccess(Object result) {
                GA.event(GAEventCategory.MyInfo, GAEventAction.PasswordChange, null);

                Toast.makeText(getActivity(), getString(R.string.passwordChanged), Toast.LENGTH_SHORT).show();
                // Logout comes before finishing so the caller receives result code 777 with the
                // session already ended.
                getAPI().logout();
                getActivity().setResult(777);
                getActivity().finish();
            }

            @Override
            public void onError(ApiError error) {
                // Status 0 or 500 is shown as a network error; every other status is reported as
                // an invalid current password.
                if (error.getStatusCode() == 0
                        || error.getStatusCode() == 500) {
                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.signup_invalidPassword1, Toast.LENGTH_SHORT).show();
                }

                log.error(error);
            }
        });
    }
}
