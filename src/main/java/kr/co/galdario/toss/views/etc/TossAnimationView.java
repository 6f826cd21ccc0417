/*
 * Animates a 60-unit square copy of a product image from a given view to a fixed target inside a
 * shared overlay. init stores the overlay and the target in static fields, so every later execute
 * call uses them. execute places a new image over the source view, loads the image URL into it,
 * and runs translation, shrink and fade together. It removes the image when the animation ends.
 */
package kr.co.galdario.toss.views.etc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ian.and.lib.IanUtil;

/**
 * The product image that flies from a tapped toss button to the My TOSS tab. MainActivity sets
 * the overlay and the target once; until then execute does nothing.
 */
public class TossAnimationView extends ImageView {

    /**
     * Static and shared by every call; the most recent init replaces the previous values.
     */
    static FrameLayout container;
    static int targetX;
    static int targetY;

    public TossAnimationView(Context context) {
        super(context);
    }

    /**
     * targetX and targetY are window coordinates of the image's top-left corner at the end.
     */
    public static void init(Activity activity, FrameLayout container, int targetX, int targetY) {
        TossAnimationView.container = container;
        TossAnimationView.targetX = targetX;
        TossAnimationView.targetY = targetY;
    }

    public static void execute(String imageUrl, View from) {
        if (container == null) return;

        final FrameLayout parent = container;
        final TossAnimationView view = new TossAnimationView(parent.getContext());
        int size = IanUtil.getPixel(60f);
        int[] fromLoc = new int[2];
        int[] parentLoc = new int[2];
        from.getLocationInWindow(fromLoc);
        parent.getLocationInWindow(parentLoc);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // Margins are the source view's window position minus the overlay's window position. For
        // example, a source at (300, 800) with the overlay at (0, 100) gives left 300 and top 700.
        params.leftMargin = fromLoc[0] - parentLoc[0];
        params.topMargin = fromLoc[1] - parentLoc[1];
        // The view is added before the image starts loading and before the animation starts, so it
        // already appears at the source position.
        parent.addView(view, params);
        ImageLoader.getInstance().displayImage(imageUrl, view);

        AnimatorSet aniSet = new AnimatorSet();
        // The translation is measured from the source's window position to the target. For
        // example, a target at (50, 1800) and a source at (300, 800) move it by -250 horizontally
        // and +1000 vertically. At the same time it scales to 0.3 and fades to 0.2 alpha.
        aniSet.playTogether(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, targetX - fromLoc[0]),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, targetY - fromLoc[1]),
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.3f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.3f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.2f));
        aniSet.setDuration(600);
        aniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each run adds one view, and removing it here keeps the overlay from filling up
                // with finished images.
                parent.removeView(view);
            }
        });
        aniSet.start();
    }
}
