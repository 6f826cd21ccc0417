/*
 * Base fragment activity that runs an optional version check on each resume. It offers empty
 * progress and after-views hooks for subclasses, and the progress calls are marked to run on the
 * UI thread.
 */
package ian.and.lib.base;

import android.support.v4.app.FragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class BaseFragmentActivity extends FragmentActivity {

    protected VersionChecker versionChecker = null;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void startProgress(String msg, boolean isCancelable) {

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
}
