/*
 * Sets up AddressSearchActivity. init_ registers the activity with its own OnViewChangedNotifier
 * and fetches the input method manager. onCreate then sets activity_address_search as the content
 * view, and each setContentView variant fires the notifier. onViewChanged binds the header, query
 * field, radio and list, attaches the search button, keyboard action and row click, and then calls
 * onAfterViews, which installs the adapter. Progress calls are moved to the main thread, and
 * IntentBuilder_ launches the activity.
 */
package kr.co.galdario.toss.views.orders;

import android.app.Activity;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.models.Address;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressSearchActivity_
    extends AddressSearchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-thread handler used when progress methods are called from a background thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only while init_ and super.onCreate run, so the
        // registration goes to it. It is restored before setContentView, which fires
        // onViewChangedNotifier_ directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_address_search);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // imm is set before any view exists, so search can hide the keyboard as soon as the views
        // are bound.
        imm = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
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
        queryField = ((EditText) hasViews.findViewById(R.id.queryField));
        roadRadio = ((RadioButton) hasViews.findViewById(R.id.roadRadio));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        {
            // The search button has no field of its own. It is looked up once here, and if the
            // layout lacks it, no listener is set.
            View view = hasViews.findViewById(R.id.searchBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddressSearchActivity_.this.search();
                    }

                }
                );
            }
        }
        if (queryField!= null) {
            queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Every editor action, whatever its actionId, triggers search and is reported
                    // as handled by returning true, so the keyboard's default action for that key
                    // does not run.
                    boolean returnValue = true;
                    AddressSearchActivity_.this.search();
                    return returnValue;
                }

            }
            );
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's Address comes from the adapter at the tapped position, so the
                    // adapter must hold Address items for this cast to succeed.
                    AddressSearchActivity_.this.onAddressClick(((Address) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // Called last, so onAfterViews sets the adapter on a listView that is already bound.
        onAfterViews();
    }

    @Override
    public void startProgress(final String msg, final boolean isCancelable) {
        // On the main thread the parent runs directly. Elsewhere the call is posted and runs after
        // the current code returns, so it is not synchronous.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startProgress(msg, isCancelable);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    AddressSearchActivity_.super.startProgress(msg, isCancelable);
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
                    AddressSearchActivity_.super.startProgress(isCancelable);
                }

            }
            );
        }
    }

    @Override
    public void stopProgress() {
        // Same thread rule as startProgress. A stop posted from another thread runs after starts
        // posted earlier, because handler_ runs its posts in order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopProgress();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    AddressSearchActivity_.super.stopProgress();
                }

            }
            );
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddressSearchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), AddressSearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // fragment.getActivity() is read here, so the fragment must be attached when the
            // builder is created.
            super(fragment.getActivity(), AddressSearchActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Preference order: support fragment, platform fragment, Activity context, other
            // context. Only the last path uses startActivity and gets no result back, so a caller
            // expecting RESULT_ADDRESS must not launch from a plain context.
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
                        // ActivityCompat keeps requestCode, so onActivityResult fires in the
                        // launching activity, and it passes lastOptions where the platform
                        // supports them.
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

    }

}
