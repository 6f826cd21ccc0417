/*
 * Binds the base fragment activity's annotations. Construction and rebind store the context and
 * register the object for view-change notices, which call onAfterViews. Both progress methods run
 * directly on the main thread, or are posted to a main-looper handler when called from other
 * threads.
 */
package ian.and.lib.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseFragmentActivity_ extends 
    ian.and.lib.base.BaseFragmentActivity
    implements OnViewChangedListener
{
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;

    private BaseFragmentActivity_(Context context) {
        context_ = context;
        init_();
    }

    public static BaseFragmentActivity_ getInstance_(Context context) {
        return new BaseFragmentActivity_(context);
    }

    private void init_() {

        // Registration happens on each bind, so rebind registers again.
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
    public void startProgress(final String msg, final boolean isCancelable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(msg, isCancelable);
        } else {
            // Posting defers the call, so a caller on another thread returns before the progress
            // change takes place.
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragmentActivity_.super.startProgress(msg, isCancelable);
                }
            }
            );
        }
    }

    @Override
    public void stopProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopProgress();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    // The outer super call makes the runnable reach the base method rather than
                    // this override.
                    BaseFragmentActivity_.super.stopProgress();
                }
            }
            );
        }
    }

}
