/*
 * Supplies the four root fragments of the tab bar. Indexes 0 to 3 map to HomeFragment_,
 * MyTossMainFragment_, SearchMainFragment_ and SettingsMainFragment_, each built with isRoot true.
 */
package kr.co.galdario.toss.base;

import android.support.v4.view.ViewPager;

import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.views.contents.HomeFragment_;
import kr.co.galdario.toss.views.contents.MyTossMainFragment_;
import kr.co.galdario.toss.views.contents.SearchMainFragment_;
import kr.co.galdario.toss.views.settings.SettingsMainFragment_;

/**
 * 탭 생성 클래스
 */
public class TossTabAdapter extends TabAdapter {
    public TossTabAdapter(TossNavigationActivity _activity, ViewPager _viewPager) {
        super(_activity, _viewPager);
    }

    @Override
    public int getCount() {
        // Must match the cases below; an index outside 0 to 3 returns null.
        return 4;
    }

    @Override
    public TossNavigationFragment getInitialTabFragment(int index) {
        TossNavigationFragment initialFragment = null;

        switch (index) {
            case 0:
                initialFragment = HomeFragment_.builder().isRoot(true).build();
                // Only the first tab's fragment receives onFragmentResume when it is built; the
                // others do not.
                initialFragment.onFragmentResume();
                break;
            case 1:
                initialFragment = MyTossMainFragment_.builder().isRoot(true).build();
                break;
            case 2:
                initialFragment = SearchMainFragment_.builder().isRoot(true).build();
                break;
            case 3:
                initialFragment = SettingsMainFragment_.builder().isRoot(true).build();
                break;
        }

        return initialFragment;
    }
}
