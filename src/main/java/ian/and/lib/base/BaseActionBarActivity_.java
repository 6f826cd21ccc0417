/*
 * Wires the base activity's annotations by hand. It fills the input method service from the bound
 * context, registers for view-change notices that trigger onAfterViews, and routes progress calls
 * onto the main thread. Calls made on the main thread run at once. Calls from any other thread are
 * posted to a handler on the main looper and run later, in the order posted.
 */
package ian.and.lib.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseActionBarActivity_ extends 
    ian.and.lib.base.BaseActionBarActivity
    implements OnViewChangedListener
{
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;

    private BaseActionBarActivity_(Context context) {
        context_ = context;
        init_();
    }

    public static BaseActionBarActivity_ getInstance_(Context context) {
        return new BaseActionBarActivity_(context);
    }

    private void init_() {
        // rebind repeats this step, so the service then comes from the new context.
        imm = ((InputMethodManager) context_.getSystemService(Context.INPUT_METHOD_SERVICE) );
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onAfterViews();
    }

    @Override
    public void stopProgress() {
        // Comparing against the main looper's thread decides between a direct call and a posted
        // one.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopProgress();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified super reaches the base implementation; calling stopProgress
                    // here would re-enter this override.
                    BaseActionBarActivity_.super.stopProgress();
                }
            }
            );
        }
    }

    @Override
    public void startProgress(final String msg, final boolean isCancelable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(msg, isCancelable);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    BaseActionBarActivity_.super.startProgress(msg, isCancelable);
                }
            }
            );
        }
    }

}
