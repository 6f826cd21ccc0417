/*
 * Card settings screen: the annotation binds its layout, and its only code supplies the name that
 * screenName returns.
 */
package kr.co.galdario.toss.views.settings;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_card_config)
public class CardConfigFragment extends TossNavigationFragment {
    @Override
    public String screenName() {
        return "CardConfigScreen";
    }
}
