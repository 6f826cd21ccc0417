/*
 * Base support fragment that gives subclasses a handler, a shared lock flag and keyboard hiding.
 * Progress calls are delegated to the host activity, which must be a BaseFragmentActivity.
 * getBaseActivity returns the host cast to a type the subclass chooses.
 */
package ian.and.lib.base;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;

@EFragment
public class BaseFragment<T> extends Fragment {

    @SystemService
    protected InputMethodManager imm;
    protected Handler handler = new Handler();
    protected AtomicBoolean uiLock = new AtomicBoolean(false);

    @AfterViews
    protected void onAfterViews() {

    }

    public void startProgress(final String msg, final boolean isCancelable) {
        ((BaseFragmentActivity) getActivity()).startProgress(msg, isCancelable);
    }

    public void stopProgress() {
        Activity act = getActivity();
        // Skips the call when the fragment is detached and getActivity returns null.
        if (act != null) {
            ((BaseFragmentActivity) act).stopProgress();
        }
    }

    protected void hideKeyboard() {
        // Needs the fragment's view to exist, since the window token comes from it.
        imm.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
    }

    public boolean onBackPressed() {
        // By default the press is reported as not handled.
        return false;
    }

    public T getBaseActivity() {
        // The cast is unchecked, so a wrong T fails only where the result is used.
        return (T) getActivity();
    }

    public BaseFragment getFragment() {
        return this;
    }

}
