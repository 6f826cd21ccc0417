/*
 * Shows the product list tutorial; pressing start records in preferences that it has been shown
 * and closes the screen.
 */
package kr.co.galdario.toss.views;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossBaseFragmentActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_product_list_tutorial)
public class ProductListTutorialActivity extends TossBaseFragmentActivity {
    @Click(R.id.btn_start)
    public void onStartBtnClick() {
        TossApp.getInstance().pref.edit().isShownProductListTutorial().put(true).apply();
        finish();
    }

    @Override
    public String screenName() {
        return "Tutorial";
    }

    /**
     * This empty override swallows the back key, so the start button is the only way to leave.
     */
    @Override
    public void onBackPressed() {

    }
}
