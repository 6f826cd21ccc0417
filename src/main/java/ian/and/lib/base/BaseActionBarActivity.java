/*
 * Base action-bar activity with shared helpers: it shows and hides the soft keyboard through an
 * injected input method service, and its resume hook runs an optional version check. The progress
 * and after-views methods are empty hooks for subclasses. The annotations mark the progress calls
 * to run on the UI thread, reusing the current thread when already on it.
 */
package ian.and.lib.base;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

@EBean
public class BaseActionBarActivity extends ActionBarActivity {

    @SystemService
    protected InputMethodManager imm;
    protected VersionChecker versionChecker = null;

    protected void showKeyboard(EditText field) {
        field.requestFocus();
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Focus is requested
        // first so the field receives the input.
        imm.showSoftInput(field, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard(EditText field) {
        field.clearFocus();
        imm.hideSoftInputFromWindow(field.getApplicationWindowToken(), 0);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void startProgress(final String msg, final boolean isCancelable) {

    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void stopProgress() {

    }

    @AfterViews
    protected void onAfterViews() {

    }

    @Override
    public void onResume() {
        super.onResume();

        if (versionChecker != null)
            versionChecker.versionChecking(false);
    }

    public Activity getActivity() {
        return this;
    }
}
