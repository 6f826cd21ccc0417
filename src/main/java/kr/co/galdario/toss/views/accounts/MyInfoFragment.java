/*
 * Account settings screen: it shows the stored email, a push-notification toggle, password change,
 * logout, account deletion and the two policy pages. Password change and deletion open
 * AccountActivity for a result, and onActivityResult checks only the result code: 4444 (set by
 * LeaveFragment after deletion) closes this screen, and 777 closes it and opens login. The push
 * setting lives in preferences, where a missing value counts as on; both the toggle and the icon
 * refresh read it with that default.
 */
package kr.co.galdario.toss.views.accounts;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.views.AccountActivity;
import kr.co.galdario.toss.views.AccountActivity_;
import kr.co.galdario.toss.views.etc.WebBrowserFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_myinfo)
public class MyInfoFragment extends TossNavigationFragment
{
    @ViewById(R.id.emailTextView) TextView emailTextView;
    @ViewById(R.id.pushSwitch)    ImageButton pushSwitch;
    @ViewById(R.id.passwordChangeBtn) View passwordChangeBtn;

    @Override
    public String screenName() {
        return "MyInfo";
    }

    @Click(R.id.onExitClick)
    void onExitClick(){
        // Request code 2; onActivityResult ignores request codes and reacts only to the result
        // code.
        AccountActivity_.intent(this).type(AccountActivity.AccountViewType.Exit).startForResult(2);
    }

    @Click(R.id.onLogoutClick)
    void onLogoutClick(){
        // The session is cleared before the login screen opens, and this screen is finished so
        // Back cannot return to it.
        getAPI().logout();
        GA.event(GAEventCategory.MyInfo, GAEventAction.LogOut, null);
        AccountActivity_.intent(this).type(AccountActivity.AccountViewType.Login).start();
        getActivity().finish();
    }

    @Click(R.id.passwordChangeBtn)
    void onPasswordChangeBtnClick(){
        // Request code 1, handled by the same result-code checks as deletion.
        AccountActivity_.intent(this).type(AccountActivity.AccountViewType.PasswordChange).startForResult(1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than 4444 or 777 leaves this screen open.
        if(resultCode == 4444) {
            getActivity().finish();
        }
        else if(resultCode == 777)
        {
            getActivity().finish();
            // The login screen is started after finish is called on this activity.
            AccountActivity_.intent(this).type(AccountActivity.AccountViewType.Login).start();
        }
    }


    @Click(R.id.pushSwitch)
    void onPushSwitchBtnClick()
    {
        // With no stored value the switch counts as on, so the first tap stores false and logs
        // "Off".
        boolean isOn = getPref().isPushShow().getOr(true);
        boolean to = !isOn;

        if(to)
            GA.event(GAEventCategory.MyInfo, GAEventAction.PushSettings, "On");
        else
            GA.event(GAEventCategory.MyInfo, GAEventAction.PushSettings, "Off");

        getPref().edit().isPushShow().put(to).apply();
        // The icon is redrawn from the stored value, not from the local variable.
        pushStatusRefresh();
    }

    void pushStatusRefresh()
    {
        boolean value = getPref().isPushShow().getOr(true);

        if( value )
        {
            pushSwitch.setImageResource(R.drawable.setting_btn_on);
        }
        else
        {
            pushSwitch.setImageResource(R.drawable.setting_btn_off);
        }
    }

    @Override
    protected void onAfterViews()
    {
        super.onAfterViews();
        getHeader().setTitle(getString(R.string.myInfo_title));

        String email = getPref().email().get();
        emailTextView.setText(email);

        pushStatusRefresh();

        String signupString = getPref().signupType().get();
        ApiManager.SignUpType type = ApiManager.SignUpType.valueOf(signupString);

        // Password change is offered only for native accounts; the stored type must exactly match
        // a constant name, or valueOf throws.
        if (type != ApiManager.SignUpType.Native)
        {
            passwordChangeBtn.setVisibility(View.GONE);
        }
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
}
