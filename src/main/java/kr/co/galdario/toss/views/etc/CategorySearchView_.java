/*
 * Concrete CategorySearchView that inflates part_category_search into itself and binds its widget
 * fields and listeners through the AndroidAnnotations notifier. Each constructor registers the
 * view on its own notifier and fetches the input method service. Inflation and binding then happen
 * in onFinishInflate, which runs when the view comes from XML, or is called directly by a build
 * factory. In code, create it through build, because a bare constructor leaves the view empty and
 * every @ViewById field null.
 */
package kr.co.galdario.toss.views.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.utils.views.HeaderGridView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategorySearchView_
    extends CategorySearchView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Ensures the layout is inflated and bound at most once, however often onFinishInflate is
     * called.
     */
    private boolean alreadyInflated_ = false;

    public CategorySearchView_(Context context) {
        super(context);
        init_();
    }

    public CategorySearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CategorySearchView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static CategorySearchView build(Context context) {
        CategorySearchView_ instance = new CategorySearchView_(context);
        // The direct call does what XML inflation would otherwise trigger: it inflates the layout
        // and binds the fields.
        instance.onFinishInflate();
        return instance;
    }

    public static CategorySearchView build(Context context, AttributeSet attrs) {
        CategorySearchView_ instance = new CategorySearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CategorySearchView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CategorySearchView_ instance = new CategorySearchView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root adds the layout's children directly into this
            // LinearLayout.
            inflate(getContext(), R.layout.part_category_search, this);
            // Runs onViewChanged with this view as the source of views, so the fields are set
            // before super.onFinishInflate.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only long enough to register, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id, and a missing id leaves it null. api and parent are not
        // set here; init assigns them.
        searchResultListView = ((ListView) hasViews.findViewById(R.id.listView));
        searchHistoryView = ((SearchHistoryView) hasViews.findViewById(R.id.searchHistoryView));
        searchField = ((EditText) hasViews.findViewById(R.id.categorySearchField));
        hotCategoryGridView = ((HeaderGridView) hasViews.findViewById(R.id.gridView));
        flipper = ((ViewFlipper) hasViews.findViewById(R.id.flipper));
        {
            // The search button and the field's editor action both call onSearchFieldEnter.
            View view = hasViews.findViewById(R.id.categorySearchBtn);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CategorySearchView_.this.onSearchFieldEnter();
                    }

                }
                );
            }
        }
        if (searchField!= null) {
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    CategorySearchView_.this.onSearchFieldEnter();
                    // Consumes every editor action, so the default handling does not also run.
                    return true;
                }

            });
        }
    }

}
