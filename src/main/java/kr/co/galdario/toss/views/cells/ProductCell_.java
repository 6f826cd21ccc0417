/*
 * Sets up a ProductCell by inflating the cell_long_product layout into itself and wiring its views
 * and clicks. The constructor registers the cell as a listener on its own notifier. build then
 * calls onFinishInflate, which inflates once and fires onViewChanged, where each view field is
 * found by id and the two buttons are routed to onTossBtnClick and mallDetailClick. Use build
 * rather than the bare constructor, because the view fields stay null until onFinishInflate runs.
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

public final class ProductCell_ extends ProductCell implements HasViews, OnViewChangedListener {
	/**
	 * Keeps a second onFinishInflate call from inflating the layout again.
	 */
	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * 
	 * @param context
	 *            The activity context in which the component will be created.
	 * @return An instance of ProductCell_ bound to the given activity context.
	 *         This instance is ready to be used.
	 */
	public static ProductCell build(Context context) {
		ProductCell_ instance = new ProductCell_(context);
		instance.onFinishInflate();
		return instance;
	}

	public ProductCell_(Context context) {
		super(context);
		init_();
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.cell_long_product, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Installs this cell's notifier just long enough for the registration to land on it, then
		// restores the previous notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		priceTextView = ((TextView) hasViews.findViewById(R.id.priceTextView));
		categoryTextView = ((TextView) hasViews.findViewById(R.id.categoryTextView));
		nameTextView = ((TextView) hasViews.findViewById(R.id.nameTextView));
		tossBtn = ((ImageButton) hasViews.findViewById(R.id.tossBtn));
		mallNameTextView = ((TextView) hasViews.findViewById(R.id.mallNameTextView));
		newMarkView = hasViews.findViewById(R.id.newMarkImageView);
		imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
		tossPayReady = hasViews.findViewById(R.id.tossPayReady);
		{
			// If a button is absent from the layout, its click is simply not wired.
			View view = hasViews.findViewById(R.id.tossBtn);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onTossBtnClick();
					}
				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.mallDetailBtn);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mallDetailClick();
					}
				});
			}
		}
	}

}
