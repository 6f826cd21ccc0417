/*
 * Creates the settings main fragment. After the view exists it binds the header and the email text
 * view, then attaches a click listener to each of thirteen rows and values, each forwarding to its
 * own handler method on the parent. The instance notifier joins the lifecycle stages: onCreate
 * makes it current so init_ registers on it, and onViewCreated fires it so onViewChanged runs.
 * Views are found through contentView_, held only between onCreateView and onDestroyView. The
 * isRoot flag reaches the fragment from FragmentBuilder_ through its argument bundle.
 */
package kr.co.galdario.toss.views.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_settings_main and wires every settings row.
 */
public final class SettingsMainFragment_
    extends SettingsMainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The bundle key for the root flag; the builder and injectFragmentArguments_ both read this
     * same constant.
     */
    public final static String IS_ROOT_ARG = "isRoot";
    /**
     * Private to this instance, so its listener list is not shared with other fragments.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing the instance notifier before init_ routes the registration to it; the saved
        // notifier goes back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Handles calls made while no view is held by returning null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only if the parent's onCreateView returned null; attachToRoot false leaves
            // adding the view to the fragment manager.
            contentView_ = inflater.inflate(R.layout.fragment_settings_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The reference is dropped before super.onDestroyView, so lookups return null from here
        // on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Requires an attached activity; onCreate comes after attachment.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on this fragment, after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        header = ((TossBaseHeaderView) hasViews.findViewById(R.id.header));
        // Either field stays null if its id is missing from the layout.
        emailTextView = ((TextView) hasViews.findViewById(R.id.emailTextView));
        {
            // Each block below has the same shape: find one view, and only if it exists, make a
            // tap call one parent method.
            View view = hasViews.findViewById(R.id.myInfoBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onMyInfoBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.orderListBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onOrderListBtnClick();
                    }

                }
                );
            }
        }
        {
            // The count view is tappable on its own and calls onOrderListCountClick, separate from
            // the orderListBtn handler.
            View view = hasViews.findViewById(R.id.accountValueTotalCount);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onOrderListCountClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.popupBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onPopupBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.myPointCouponBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onMyPointCouponClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.faqBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onFAQBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.cardConfigBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onCardConfigBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.storeReview);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Handler names do not follow the ids here: storeReview calls goPlayStore,
                        // and complain below calls goComplain.
                        SettingsMainFragment_.this.goPlayStore();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.complain);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.goComplain();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.tutorial);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onTutorialBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.versionInfo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Only a plain click is wired for versionInfo; no long-press handler is
                        // attached on this screen.
                        SettingsMainFragment_.this.onVersionInfoBtnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.logout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onLogoutBtnClick();
                    }

                }
                );
            }
        }
        {
            // The point value view gets its own handler, onPointValueClick, separate from
            // myPointCouponBtn.
            View view = hasViews.findViewById(R.id.pointValue);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingsMainFragment_.this.onPointValueClick();
                    }

                }
                );
            }
        }
        // All thirteen listeners and both fields are in place before the hooks run.
        _onAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(IS_ROOT_ARG)) {
                // Leaves isRoot as it was when the bundle lacks the key.
                isRoot = args_.getBoolean(IS_ROOT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsMainFragment>
    {


        @Override
        public SettingsMainFragment build() {
            // The arguments are set here, before the fragment is handed back.
            SettingsMainFragment_ fragment_ = new SettingsMainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isRoot(boolean isRoot) {
            // Example: builder().isRoot(false).build() stores false, and onCreate then sets isRoot
            // to false; returning this allows chaining.
            args.putBoolean(IS_ROOT_ARG, isRoot);
            return this;
        }

    }

}
