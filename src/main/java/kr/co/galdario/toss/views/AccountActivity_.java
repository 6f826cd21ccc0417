/*
 * Wraps AccountActivity so that it shows activity_account, takes its type field from the launching
 * intent and runs onAfterViews once the layout exists. onCreate makes this instance's notifier
 * current, reads the extras, lets the base class create itself, restores the old notifier and then
 * sets the layout. Setting the layout fires onViewChanged, which in turn calls onAfterViews. The
 * progress methods are moved onto the main thread, and IntentBuilder_ writes type under the same
 * key that injectExtras_ reads.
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

import java.io.Serializable;

import kr.co.galdario.toss.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Shows activity_account and reads which account screen to open from the "type" extra.
 */
public final class AccountActivity_
    extends AccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * init_ registers this activity on this notifier, and each setContentView override notifies
     * it, so onViewChanged runs after every layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * IntentBuilder_.type writes this key and injectExtras_ reads it; if either side changes
     * alone, type is never filled.
     */
    public final static String TYPE_EXTRA = "type";
    /**
     * Bound to the main looper, so a Runnable posted from any thread runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must come before init_, because registerOnViewChangedListener adds the listener to
        // whichever notifier is current; the old notifier is put back once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected first, so type is already set when super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which notifies listeners and so reaches onAfterViews.
        setContentView(R.layout.activity_account);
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
        // No views or clicks are bound; onAfterViews runs again each time the content view is set.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or without the key, type keeps its current value. A stored value that is
        // not an AccountViewType fails the cast with ClassCastException.
        if (extras_!= null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = ((AccountViewType) extras_.getSerializable(TYPE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A later intent that carries type replaces the old value; one without it leaves the old
        // value in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void startProgress(final String msg, final boolean isCancelable) {
        // On the main thread the base method runs at once. From any other thread it is posted to
        // handler_ and runs later, so the caller returns before progress is shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(msg, isCancelable);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    AccountActivity_.super.startProgress(msg, isCancelable);
                }

            }
            );
        }
    }

    @Override
    public void startProgress(final boolean isCancelable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(isCancelable);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    AccountActivity_.super.startProgress(isCancelable);
                }

            }
            );
        }
    }

    @Override
    public void stopProgress() {
        // Uses the same thread test as startProgress, so a stop from a worker thread takes effect
        // only when the main loop reaches it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopProgress();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    AccountActivity_.super.stopProgress();
                }

            }
            );
        }
    }

    /**
     * Builds the launching intent through chained extra setters and starts it from a context, a
     * platform fragment or a support fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AccountActivity_.class);
        }

        /**
         * The fragment's activity supplies the context, and the fragment is kept so that
         * startForResult can deliver the result to it.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), AccountActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AccountActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then the context.
            // The support fragment path never passes lastOptions; the platform fragment passes
            // them only from API 16.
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
                    // A non-Activity context cannot get a result back, so it falls through to a
                    // plain start and requestCode is dropped.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        public IntentBuilder_ type(AccountViewType type) {
            // The cast to Serializable throws at once if type cannot be cast; injectExtras_ reads
            // the value back with getSerializable.
            return super.extra(TYPE_EXTRA, ((Serializable) type));
        }

    }

}
