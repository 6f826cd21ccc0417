/*
 * Wires TutorialImagePage to fragment_tutorial_image_page. onCreate installs this instance's
 * notifier while init_ registers the listener and fetches the input method manager, then restores
 * the previous notifier. Once the view exists, onViewCreated fires the notifier, which assigns
 * imageView and calls onAfterViews. The page takes no arguments, so its builder has only build().
 */
package kr.co.galdario.toss.views.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialImagePage_
    extends TutorialImagePage
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance, so firing it calls only this page's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to this notifier, and the previous one is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while no layout is held, before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view, and it is left for the
        // fragment machinery to attach.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tutorial_image_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that findViewById no longer reaches the destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Nothing is read from the arguments here; only the input method manager is fetched,
        // through the attached activity.
        imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged needs contentView_ to be set, so the notifier fires after the view is
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // imageView is null if the id is missing, and onAfterViews would then fail on
        // setImageResource.
        imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        // Only onAfterViews runs here, after imageView is assigned, and it applies whatever bind
        // stored.
        onAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TutorialImagePage>
    {


        @Override
        public TutorialImagePage build() {
            // The arguments are set even though empty, and the caller receives the wiring subclass
            // typed as TutorialImagePage.
            TutorialImagePage_ fragment_ = new TutorialImagePage_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
