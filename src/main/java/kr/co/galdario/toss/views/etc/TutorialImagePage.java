/*
 * Shows one drawable on a tutorial page: bind stores the resource id, and onAfterViews applies it
 * once the image view is bound.
 */
package kr.co.galdario.toss.views.etc;

import android.widget.ImageView;

import ian.and.lib.base.BaseFragment;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * One image page of the tutorial; bind runs before the view exists.
 */
@EFragment(R.layout.fragment_tutorial_image_page)
public class TutorialImagePage extends BaseFragment {

    @ViewById(R.id.imageView)
    ImageView imageView;

    /**
     * The only source is bind, and nothing saves it in the arguments.
     */
    int drawableRes;

    public void bind(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        // bind must be called before the view is created, because the value is read only here.
        imageView.setImageResource(drawableRes);
    }
}
