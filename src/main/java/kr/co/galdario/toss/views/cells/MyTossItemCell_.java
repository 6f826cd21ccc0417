/*
 * Inflates cell_mytoss into a MyTossItemCell and connects its views. The constructor registers
 * this object as a listener on its own notifier. `onFinishInflate` inflates the layout once and
 * then fires that notifier. That call reaches `onViewChanged`, which looks up every view field and
 * routes the toss and mall-detail button clicks to the parent's handlers.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdario.toss.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyTossItemCell_
        extends MyTossItemCell
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a repeated onFinishInflate call, for example after build(), adding the layout
     * a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MyTossItemCell_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this instead of the constructor to get a cell whose views are already found, since the
     * constructor alone does not inflate.
     */
    public static MyTossItemCell build(Context context) {
        MyTossItemCell_ instance = new MyTossItemCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.cell_mytoss, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeated ones that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration targets whatever notifier is currently installed, so this instance's
        // notifier is swapped in just for the call and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks that id; only the two clickable views are
        // null-checked before listeners are attached.
        categoryTextView = ((TextView) hasViews.findViewById(R.id.categoryTextView));
        mallNameTextView = ((TextView) hasViews.findViewById(R.id.mallNameTextView));
        priceTextView = ((TextView) hasViews.findViewById(R.id.priceTextView));
        imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        nameTextView = ((TextView) hasViews.findViewById(R.id.nameTextView));
        newMarkView = hasViews.findViewById(R.id.newMarkImageView);
        tossBtn = ((ImageButton) hasViews.findViewById(R.id.tossBtn));
        tossPayReady = hasViews.findViewById(R.id.tossPayReady);
        if (tossBtn != null) {
            tossBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyTossItemCell_.this.onTossBtnClick();
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.mallDetailBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyTossItemCell_.this.mallDetailClick();
                    }
                });
            }
        }
    }

}
