package kr.co.galdario.toss.views.etc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ian.and.lib.base.BaseFragment;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * One text page of the tutorial. bind runs before the view exists, so the values are kept in the
 * arguments, which a page re-created after a rotation gets back, and applied in onAfterViews.
 */
@EFragment(R.layout.fragment_tutorial_page)
public class TutorialPage extends BaseFragment {

    public interface OnTutorialBtnClick {
        void onClick(View v);
    }

    @ViewById(R.id.titleTextView)
    TextView titleTextView;
    @ViewById(R.id.textView)
    TextView textView;
    @ViewById(R.id.contentImageView)
    ImageView contentImageView;
    @ViewById(R.id.leftBtn)
    Button leftBtn;
    @ViewById(R.id.rightBtn)
    Button rightBtn;

    @FragmentArg
    String title;
    @FragmentArg
    String text;
    @FragmentArg
    int contentImageRes;
    @FragmentArg
    int leftBtnImageRes;
    @FragmentArg
    int rightBtnImageRes;
    @FragmentArg
    String btnLabel;
    /**
     * Whether each side has an action. The listeners themselves belong to the activity, which
     * hands them on through listen, again after a re-creation.
     */
    @FragmentArg
    boolean leftMoves;
    @FragmentArg
    boolean rightMoves;
    OnTutorialBtnClick left;
    OnTutorialBtnClick right;

    public void bind(String title, String text, int contentImageRes, int leftBtnImageRes, int rightBtnImageRes,
                     String btnLabel, OnTutorialBtnClick left, OnTutorialBtnClick right) {
        Bundle args = getArguments();
        args.putString(TutorialPage_.TITLE_ARG, title);
        args.putString(TutorialPage_.TEXT_ARG, text);
        args.putInt(TutorialPage_.CONTENT_IMAGE_RES_ARG, contentImageRes);
        args.putInt(TutorialPage_.LEFT_BTN_IMAGE_RES_ARG, leftBtnImageRes);
        args.putInt(TutorialPage_.RIGHT_BTN_IMAGE_RES_ARG, rightBtnImageRes);
        args.putString(TutorialPage_.BTN_LABEL_ARG, btnLabel);
        args.putBoolean(TutorialPage_.LEFT_MOVES_ARG, left != null);
        args.putBoolean(TutorialPage_.RIGHT_MOVES_ARG, right != null);
        listen(left, right);
    }

    public void listen(OnTutorialBtnClick left, OnTutorialBtnClick right) {
        this.left = left;
        this.right = right;
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        titleTextView.setText(title);
        textView.setText(text);
        // Invisible in the layout: it keeps the room where the image pager shows the same image.
        contentImageView.setImageResource(contentImageRes);
        leftBtn.setBackgroundResource(leftBtnImageRes);
        rightBtn.setBackgroundResource(rightBtnImageRes);
        // The side without an action carries the label and closes the tutorial.
        leftBtn.setText(leftMoves ? null : btnLabel);
        rightBtn.setText(rightMoves ? null : btnLabel);
    }

    @Click(R.id.leftBtn)
    void leftClick(View v) {
        onBtnClick(leftMoves ? left : null, v);
    }

    @Click(R.id.rightBtn)
    void rightClick(View v) {
        onBtnClick(rightMoves ? right : null, v);
    }

    void onBtnClick(OnTutorialBtnClick listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        } else {
            getActivity().finish();
        }
    }
}
