package kr.co.galdario.toss.views.etc;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ian.and.lib.base.BaseFragment;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * One text page of the tutorial. bind runs before the view exists, so the values are kept and
 * applied in onAfterViews.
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

    String title;
    String text;
    int contentImageRes;
    int leftBtnImageRes;
    int rightBtnImageRes;
    String btnLabel;
    OnTutorialBtnClick left;
    OnTutorialBtnClick right;

    public void bind(String title, String text, int contentImageRes, int leftBtnImageRes, int rightBtnImageRes,
                     String btnLabel, OnTutorialBtnClick left, OnTutorialBtnClick right) {
        this.title = title;
        this.text = text;
        this.contentImageRes = contentImageRes;
        this.leftBtnImageRes = leftBtnImageRes;
        this.rightBtnImageRes = rightBtnImageRes;
        this.btnLabel = btnLabel;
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
        leftBtn.setText(left == null ? btnLabel : null);
        rightBtn.setText(right == null ? btnLabel : null);
    }

    @Click(R.id.leftBtn)
    void leftClick(View v) {
        onBtnClick(left, v);
    }

    @Click(R.id.rightBtn)
    void rightClick(View v) {
        onBtnClick(right, v);
    }

    void onBtnClick(OnTutorialBtnClick listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        } else {
            getActivity().finish();
        }
    }
}
