/*
 * Wraps IntroActivity so that it shows activity_intro, takes the push flag, deep link and push
 * type from the launching intent, and runs registerGCM off the main thread. onCreate makes this
 * instance's notifier current, injects the extras, runs the base onCreate and then sets the
 * layout. Setting the layout fires onViewChanged, which binds progressContainer and calls
 * onAfterViews. The progress methods are moved onto the main thread, so code running in
 * registerGCM can call them directly.
 */
package kr.co.galdario.toss.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import kr.co.galdario.toss.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Shows activity_intro, reads the push and deep link extras and runs registerGCM in the
 * background.
 */
public final class IntroActivity_
    extends IntroActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * init_ registers this activity on this notifier, and each setContentView override notifies
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key name and field name differ: IntentBuilder_.isPushStart writes under this key and
     * injectExtras_ copies it into isPushStart.
     */
    public final static String PUSH_EXTRA = "push";
    /**
     * Read with getString into deepLink; IntentBuilder_.deepLink writes it.
     */
    public final static String DEEP_LINK_EXTRA = "deepLink";
    public final static String PUSH_TYPE_EXTRA = "pushType";
    /**
     * Runs posted progress calls on the main looper.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be current before init_, since registerOnViewChangedListener adds to the current
        // notifier; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The three extras are set before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout reaches notifyViewChanged through the override below, which binds
        // progressContainer.
        setContentView(R.layout.activity_intro);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null if the layout has no progressContainer, so the field may then
        // be null when onAfterViews runs.
        progressContainer = ((LinearLayout) hasViews.findViewById(R.id.progressContainer));
        // Runs after progressContainer is assigned, once per layout change.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, or without a given key, that field keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey(PUSH_EXTRA)) {
                // getBoolean yields false if the value under the key is not a boolean.
                isPushStart = extras_.getBoolean(PUSH_EXTRA);
            }
            if (extras_.containsKey(DEEP_LINK_EXTRA)) {
                // A key present with a null string still assigns null, replacing any earlier
                // deepLink.
                deepLink = extras_.getString(DEEP_LINK_EXTRA);
            }
            if (extras_.containsKey(PUSH_TYPE_EXTRA)) {
                pushType = extras_.getString(PUSH_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Injects the extras again, so a new intent's keys overwrite the fields they name.
        injectExtras_();
    }

    @Override
    public void startProgress(final String msg, final boolean isCancelable) {
        // The base method runs at once on the main thread; from another thread it is posted and
        // runs later, so the caller does not wait.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(msg, isCancelable);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    IntroActivity_.super.startProgress(msg, isCancelable);
                }

            }
            );
        }
    }

    @Override
    public void startProgress(final boolean isCancelable) {
        // Same thread test; the posted Runnable captures only isCancelable.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(isCancelable);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    IntroActivity_.super.startProgress(isCancelable);
                }

            }
            );
        }
    }

    @Override
    public void stopProgress() {
        // Posted stops run in the order they were queued on handler_, after earlier posted work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopProgress();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    IntroActivity_.super.stopProgress();
                }

            }
            );
        }
    }

    @Override
    public void registerGCM() {
        // Returns at once: the base registerGCM runs as a BackgroundExecutor task on another
        // thread, so any UI work it does must go through the progress methods above, which post to
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any Throwable from the base method, checked or not, is passed with the worker
                // thread to the default uncaught exception handler instead of leaving the task.
                try {
                    IntroActivity_.super.registerGCM();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent for IntroActivity_ with the push and deep link extras and starts it from a
     * context or a fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IntroActivity_.class);
        }

        /**
         * The fragment's activity is the context; keeping the fragment lets startForResult route
         * the result to it.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), IntroActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), IntroActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment, then the platform fragment, then the context. Options go
            // along only for a platform fragment on API 16 and up, or for an Activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity has no way to get a result, so
                        // requestCode is ignored here.
                        if (VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        public IntentBuilder_ isPushStart(boolean isPushStart) {
            // Written under the push key, which injectExtras_ reads into isPushStart.
            return super.extra(PUSH_EXTRA, isPushStart);
        }

        public IntentBuilder_ deepLink(String deepLink) {
            return super.extra(DEEP_LINK_EXTRA, deepLink);
        }

        public IntentBuilder_ pushType(String pushType) {
            // Read back by injectExtras_ with getString into pushType.
            return super.extra(PUSH_TYPE_EXTRA, pushType);
        }

    }

}
