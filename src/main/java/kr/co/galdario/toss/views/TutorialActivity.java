/*
 * Runs a five-page tutorial with two pagers kept in step: viewPager holds text pages with buttons,
 * and imagePager holds the matching pictures. A touch listener forwards swipes on viewPager to
 * imagePager. The button callbacks set both pagers to the same new index. The dot indicator
 * follows viewPager alone.
 */
package kr.co.galdario.toss.views;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossBaseFragmentActivity;
import kr.co.galdario.toss.views.etc.TutorialImagePage;
import kr.co.galdario.toss.views.etc.TutorialImagePage_;
import kr.co.galdario.toss.views.etc.TutorialPage;
import kr.co.galdario.toss.views.etc.TutorialPage_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends TossBaseFragmentActivity {
    @ViewById(R.id.viewPager)
    ViewPager viewPager;
    @ViewById(R.id.imagePager)
    ViewPager imagePager;
    @ViewById(R.id.indicator)
    CirclePageIndicator indicator;

    /**
     * imagePager is moved first, while viewPager's index still names the page being left, so both
     * get the same target; from page 2, both go to 1.
     */
    TutorialPage.OnTutorialBtnClick moveToLeft = new TutorialPage.OnTutorialBtnClick() {
        @Override
        public void onClick(View v) {
            imagePager.setCurrentItem(viewPager.getCurrentItem() - 1);
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    };

    /**
     * The same order as moveToLeft, going forward; from page 3, both go to 4.
     */
    TutorialPage.OnTutorialBtnClick moveToRight = new TutorialPage.OnTutorialBtnClick() {
        @Override
        public void onClick(View v) {
            imagePager.setCurrentItem(viewPager.getCurrentItem() + 1);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // Dot radius with no stroke; page color marks unselected dots and fill color marks the
        // selected one.
        indicator.setRadius(12);
        indicator.setStrokeWidth(0);
        indicator.setStrokeColor(Color.parseColor("#DCBEBE"));
        indicator.setPageColor(Color.parseColor("#DCBEBE"));
        indicator.setFillColor(Color.parseColor("#FFFFFF"));
        TutorialAdapter adapter = new TutorialAdapter(getSupportFragmentManager());
        TutorialImageAdapter imageAdapter = new TutorialImageAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        imagePager.setAdapter(imageAdapter);

        // Only viewPager drives the indicator, and imagePager follows through the touch forwarding
        // and the move callbacks.
        indicator.setViewPager(viewPager);

        // Each touch on viewPager is also fed to imagePager so one swipe scrolls both. A failure
        // there is caught and printed so it does not reach the text pager. Returning false lets
        // viewPager still handle the event itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    imagePager.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    /**
     * Pages that the fragment manager re-creates after a rotation keep their arguments but not the
     * old activity's moves; every page gets this activity's here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof TutorialPage) {
            ((TutorialPage) fragment).listen(moveToLeft, moveToRight);
        }
    }

    @Override
    public String screenName() {
        return "Tutorial";
    }

    /**
     * Text pages for positions 0 to 4; the count of 5 matches TutorialImageAdapter, so the same
     * index means the same step in both pagers.
     */
    class TutorialAdapter extends FragmentPagerAdapter {
        public TutorialAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built fresh and bound with the strings and drawables for its position,
            // an optional label, and the left and right move callbacks.
            TutorialPage page = TutorialPage_.builder().build();

            switch (position) {
                case 0:
                    // The first page passes null in place of moveToLeft and has its own button
                    // drawable and label.
                    page.bind(getString(R.string.tutorial_title1),
                            getString(R.string.tutorial_text1),
                            R.drawable.tutorial_content_01,
                            R.drawable.tutorial_btn_01,
                            R.drawable.comm_btn_next_off,
                            "그만 볼래요",
                            null,
                            moveToRight);
                    break;
                case 1:
                    page.bind(getString(R.string.tutorial_title2),
                            getString(R.string.tutorial_text2),
                            R.drawable.tutorial_content_02,
                            R.drawable.comm_btn_back_off,
                            R.drawable.comm_btn_next_off,
                            null,

                            moveToLeft,
                            moveToRight);
                    break;
                case 2:
                    page.bind(getString(R.string.tutorial_title3),
                            getString(R.string.tutorial_text3),
                            R.drawable.tutorial_content_03,
                            R.drawable.comm_btn_back_off,
                            R.drawable.comm_btn_next_off,
                            null,

                            moveToLeft,
                            moveToRight);
                    break;
                case 3:
                    page.bind(getString(R.string.tutorial_title4),
                            getString(R.string.tutorial_text4),
                            R.drawable.tutorial_content_04,
                            R.drawable.comm_btn_back_off,
                            R.drawable.comm_btn_next_off,
                            null,

                            moveToLeft,
                            moveToRight);
                    break;
                case 4:
                    // The last page passes null in place of moveToRight and has its own button
                    // drawable and label.
                    page.bind(getString(R.string.tutorial_title5),
                            getString(R.string.tutorial_text5),
                            R.drawable.tutorial_content_05,
                            R.drawable.comm_btn_back_off,
                            R.drawable.tutorial_btn_02,
                            "준비 됐어요!",

                            moveToLeft,
                            null);
                    break;
            }

            return page;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    /**
     * Image pages use the same content drawables in the same order as the text pages, so position
     * n shows the same picture in both pagers.
     */
    class TutorialImageAdapter extends FragmentPagerAdapter {
        public TutorialImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TutorialImagePage page = TutorialImagePage_.builder().build();

            // A position outside 0 to 4 would leave the page unbound; getCount keeps positions
            // inside that range.
            switch (position) {
                case 0:
                    page.bind(R.drawable.tutorial_content_01);
                    break;
                case 1:
                    page.bind(R.drawable.tutorial_content_02);
                    break;
                case 2:
                    page.bind(R.drawable.tutorial_content_03);
                    break;
                case 3:
                    page.bind(R.drawable.tutorial_content_04);
                    break;
                case 4:
                    page.bind(R.drawable.tutorial_content_05);
                    break;
            }

            return page;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }
}
