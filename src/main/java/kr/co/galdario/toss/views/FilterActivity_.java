/*
 * Wraps FilterActivity so that it shows activity_filter with its header, expandable list and
 * confirm button bound. It also fills the filter fields from the launching intent. onCreate makes
 * this instance's notifier current, reads the extras and obtains a LayoutInflater, runs the base
 * onCreate and then sets the layout. Setting the layout fires onViewChanged, which looks up the
 * views, wires the confirm click to confirmClick and calls onAfterViews. IntentBuilder_ writes
 * each extra under the key that injectExtras_ reads, and progress calls from other threads are
 * moved onto the main thread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;

import java.io.Serializable;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Demographic;
import kr.co.galdario.toss.models.Keyword;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Shows activity_filter and reads the filter tree, the current params and the screen name from the
 * extras.
 */
public final class FilterActivity_
    extends FilterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * init_ registers this activity on this notifier, and each setContentView override notifies
     * it, so views are bound again whenever the layout changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Each key is written by the IntentBuilder_ method of the matching name and read by
     * injectExtras_; a key changed on only one side leaves its field at its previous value.
     */
    public final static String CATEGORIES_EXTRA = "categories";
    public final static String DEMOGRAPHICS_EXTRA = "demographics";
    public final static String KEYWORDS_EXTRA = "keywords";
    public final static String FILTER_PARAMS_EXTRA = "filterParams";
    public final static String SCREEN_NAME_EXTRA = "screenName";
    public final static String IS_MALL_SEARCH_EXTRA = "isMallSearch";
    public final static String IS_TOSS_FILTER_EXTRA = "isTossFilter";
    /**
     * Posts progress calls onto the main looper when they come from another thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current before init_, since registerOnViewChangedListener attaches
        // to whatever notifier is current; the previous one is restored once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and the inflater are in place before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers notifyViewChanged and so onViewChanged, which is where
        // the view fields get their values.
        setContentView(R.layout.activity_filter);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Taken from the system service during init_, so it is ready before any view is bound or
        // inflated.
        inflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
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

    /**
     * Starting point for a launch: chain the extra setters on the result, then call start or
     * startForResult.
     */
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
        // findViewById returns null for an id the layout lacks, so header, and gridView below, may
        // then be null.
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        // The view under id expandableGridView is cast to ExpandableListView; a view of another
        // type there fails with ClassCastException.
        gridView = ((ExpandableListView) hasViews.findViewById(R.id.expandableGridView));
        {
            View view = hasViews.findViewById(R.id.confirmButton);
            // Because of the null check, a layout without confirmButton loads normally but has no
            // confirm action.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FilterActivity_.this.confirmClick();
                    }

                }
                );
            }
        }
        // Runs only after the fields and the click listener are set, so onAfterViews sees the
        // views of the current layout.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Missing extras, or missing keys, leave the matching fields untouched; only the keys
        // present are copied.
        if (extras_!= null) {
            if (extras_.containsKey(CATEGORIES_EXTRA)) {
                // These list casts are unchecked: only the List type is verified here, and an
                // element of another type fails later, when it is used as a Category, Demographic
                // or Keyword.
                categories = ((List<Category>) extras_.getSerializable(CATEGORIES_EXTRA));
            }
            if (extras_.containsKey(DEMOGRAPHICS_EXTRA)) {
                demographics = ((List<Demographic>) extras_.getSerializable(DEMOGRAPHICS_EXTRA));
            }
            if (extras_.containsKey(KEYWORDS_EXTRA)) {
                keywords = ((List<Keyword>) extras_.getSerializable(KEYWORDS_EXTRA));
            }
            if (extras_.containsKey(FILTER_PARAMS_EXTRA)) {
                filterParams = ((FilterParams) extras_.getSerializable(FILTER_PARAMS_EXTRA));
            }
            if (extras_.containsKey(SCREEN_NAME_EXTRA)) {
                screenName = ((ScreenName) extras_.getSerializable(SCREEN_NAME_EXTRA));
            }
            if (extras_.containsKey(IS_MALL_SEARCH_EXTRA)) {
                // Bundle.getBoolean gives false when the key holds a non-boolean value, so a bad
                // value here becomes false instead of failing.
                isMallSearch = extras_.getBoolean(IS_MALL_SEARCH_EXTRA);
            }
            if (extras_.containsKey(IS_TOSS_FILTER_EXTRA)) {
                isTossFilter = extras_.getBoolean(IS_TOSS_FILTER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that a replacement intent updates every field whose key it
        // carries.
        injectExtras_();
    }

    @Override
    public void startProgress(final String msg, final boolean isCancelable) {
        // On the main thread the base method runs immediately; otherwise it is queued on handler_
        // and the call returns before the progress appears.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(msg, isCancelable);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    FilterActivity_.super.startProgress(msg, isCancelable);
                }

            }
            );
        }
    }

    @Override
    public void startProgress(final boolean isCancelable) {
        // Same thread test as the overload with a message; only isCancelable is captured for the
        // posted call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(isCancelable);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    FilterActivity_.super.startProgress(isCancelable);
                }

            }
            );
        }
    }

    @Override
    public void stopProgress() {
        // A stop from a worker thread is queued, so it runs after work already waiting on the main
        // loop.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopProgress();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    FilterActivity_.super.stopProgress();
                }

            }
            );
        }
    }

    /**
     * Collects the filter extras for FilterActivity_ and starts it from whichever caller was
     * given.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FilterActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as the context and keeps the fragment, so a result
            // returns to the fragment.
            super(fragment.getActivity(), FilterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FilterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of choice: support fragment, platform fragment, Activity context, any other
            // context. lastOptions are dropped on the support fragment path and on platform
            // fragments below API 16.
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
                    // Only an Activity can receive a result; ActivityCompat passes lastOptions
                    // along with requestCode.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A plain context starts the activity without requestCode, adding options
                        // only from API 16.
                        if (VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        public IntentBuilder_ categories(List<Category> categories) {
            // The Serializable cast is checked, so a list class that does not implement
            // Serializable throws ClassCastException here, not when the intent is sent.
            return super.extra(CATEGORIES_EXTRA, ((Serializable) categories));
        }

        public IntentBuilder_ demographics(List<Demographic> demographics) {
            return super.extra(DEMOGRAPHICS_EXTRA, ((Serializable) demographics));
        }

        public IntentBuilder_ keywords(List<Keyword> keywords) {
            return super.extra(KEYWORDS_EXTRA, ((Serializable) keywords));
        }

        public IntentBuilder_ filterParams(FilterParams filterParams) {
            // Read back in injectExtras_ with getSerializable and a cast to FilterParams.
            return super.extra(FILTER_PARAMS_EXTRA, ((Serializable) filterParams));
        }

        public IntentBuilder_ screenName(ScreenName screenName) {
            return super.extra(SCREEN_NAME_EXTRA, ((Serializable) screenName));
        }

        public IntentBuilder_ isMallSearch(boolean isMallSearch) {
            // Stored as a boolean extra; injectExtras_ assigns isMallSearch only when this key was
            // set, so an unset flag keeps its field default.
            return super.extra(IS_MALL_SEARCH_EXTRA, isMallSearch);
        }

        public IntentBuilder_ isTossFilter(boolean isTossFilter) {
            return super.extra(IS_TOSS_FILTER_EXTRA, isTossFilter);
        }

    }

}
