/*
 * Hosts the product web-detail screen. onCreate reads a product list and a start position from the
 * launching intent, runs the parent's onCreate, then inflates activity_product_web_detail. That
 * inflation binds the header, web-view container, horizontal list and progress bar before calling
 * onAfterViews. Progress calls are forwarded to the UI thread, and setProgressValue is always
 * posted. The nested IntentBuilder_ writes both extras under the keys the activity reads back.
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ian.and.lib.CustomUI.HorizontalListView;

import java.io.Serializable;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.models.Product;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Shows activity_product_web_detail, reads the product list and start position, and posts progress
 * updates to the UI thread.
 */
public final class ProductWebDetailActivity_
    extends ProductWebDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * ITEMS_EXTRA and INITIAL_POS_EXTRA are the keys shared by injectExtras_ and the builder's
     * items and initialPos methods.
     */
    public final static String ITEMS_EXTRA = "items";
    public final static String INITIAL_POS_EXTRA = "initialPos";
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while init_ and the parent's onCreate run, then
        // restores the previous one so later screens register elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Running before super.onCreate makes items and initialPos readable in the parent's
        // onCreate, while the view fields are still null there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This inflation fires notifyViewChanged, so binding and onAfterViews happen after the
        // parent's onCreate returns.
        setContentView(R.layout.activity_product_web_detail);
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
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        webViewContainer = ((FrameLayout) hasViews.findViewById(R.id.webViewContainer));
        listView = ((HorizontalListView) hasViews.findViewById(R.id.listView));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        // Called after all four fields are assigned, though any of them may be null if the layout
        // lacks its id.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked on its own, so an intent carrying only one of the two extras
            // updates just that field and leaves the other as before.
            if (extras_.containsKey(ITEMS_EXTRA)) {
                // Unchecked cast: the bundle holds whatever Serializable list was stored, and its
                // elements are not checked against Product here.
                items = ((List<Product>) extras_.getSerializable(ITEMS_EXTRA));
            }
            if (extras_.containsKey(INITIAL_POS_EXTRA)) {
                // Reads back the Integer stored by initialPos; a key stored with null yields null.
                initialPos = ((Integer) extras_.getSerializable(INITIAL_POS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-injects both extras under the same present-key rule, so a
        // missing key keeps the old value.
        injectExtras_();
    }

    @Override
    public void startProgress(final String msg, final boolean isCancelable) {
        // On the UI thread the parent runs now; otherwise the call is posted to handler_ and
        // returns at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(msg, isCancelable);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    // The outer-class super call targets the parent, so the posted task does not
                    // re-enter this override.
                    ProductWebDetailActivity_.super.startProgress(msg, isCancelable);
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
                    ProductWebDetailActivity_.super.startProgress(isCancelable);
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
                    ProductWebDetailActivity_.super.stopProgress();
                }

            }
            );
        }
    }

    @Override
    void setProgressValue(final int value) {
        // Unlike the other progress methods there is no thread check. The update is posted even
        // from the UI thread, so it lands on a later looper pass, after work already queued.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductWebDetailActivity_.super.setProgressValue(value);
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductWebDetailActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ProductWebDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProductWebDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Launcher priority is support fragment, framework fragment, Activity context, then
            // plain context; only the first three can deliver a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Options go to the fragment only on API 16 and above, where that overload
                    // exists.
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
                        if (VERSION.SDK_INT >= 16) {
                            // With a plain Context, requestCode is unused and no result can come
                            // back.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        public IntentBuilder_ items(List<Product> items) {
            // The list must be Serializable at run time, such as an ArrayList, or this cast throws
            // ClassCastException.
            return super.extra(ITEMS_EXTRA, ((Serializable) items));
        }

        public IntentBuilder_ initialPos(Integer initialPos) {
            // Integer implements Serializable, so this cast cannot fail; passing null stores a
            // null extra.
            return super.extra(INITIAL_POS_EXTRA, ((Serializable) initialPos));
        }

    }

}
