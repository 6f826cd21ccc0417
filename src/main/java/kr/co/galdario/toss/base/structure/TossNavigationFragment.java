/*
 * Base for screens hosted in a TossNavigationActivity stack. After views are injected, a non-root
 * screen gets a back button in its header. That button pops the host's stack, or finishes the
 * activity when this fragment is the stack root or the host is not a navigation activity. The host
 * calls onFragmentResume and onFragmentPause as the fragment gains or loses the top of its stack,
 * and resume reports a GA screen view unless DoNotTracking is true.
 */
package kr.co.galdario.toss.base.structure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.views.ProductListTutorialActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment
public abstract class TossNavigationFragment<T extends TossNavigationActivity> extends TossBaseFragment<T> {
    
    @ViewById(R.id.header)
    protected TossBaseHeaderView header;
    
    public TossBaseHeaderView getHeader() {
        return header;
    }
    
    /**
     * Passed as a fragment argument; it defaults to false, so a fragment created without it shows
     * a back button.
     */
    @FragmentArg
    protected boolean isRoot = false;
    
    /**
     * 최하단 뷰가 생성되었습니다.
     * 이 때 모든 UI 컨트롤에 접근할 수 있습니다.
     */
    @AfterViews
    protected void _onAfterViews() {
        if (isRoot == false) {
            // The header is optional because a layout without R.id.header leaves it null.
            if (header != null) {
                header.addButton(true, R.drawable.comm_btn_back, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        closeView();
                    }
                });
            }
        }
    }
    
    protected void closeView() {
        // A host outside the navigation structure has no stack to pop, so the activity finishes.
        if (getActivity() instanceof TossNavigationActivity == false)
            getActivity().finish();
        else {
            // Decided from the host's stack and not from isRoot: at the stack bottom a pop would
            // be refused, so the activity finishes instead.
            if (getBaseActivity().rootCheck((TossNavigationFragment) getFragment())) {
                getActivity().finish();
            }
            else {
                getBaseActivity().pop();
            }
        }
    }
    
    /**
     * 프래그먼트가 화면에 표시됨을 알립니다.
     * GA 측정 시 등의 요소로 사용합니다.
     */
    public void onFragmentResume() {
        if (DoNotTracking() == false) {
            GA.screenView(screenName());
        }
    }
    
    /**
     * 프래그먼트가 화면에 표시되던 중 넘어가는 상황임을 알립니다.
     */
    public void onFragmentPause() {
    }
    
    public void startProgress(boolean isCancelable) {
        // Checked so that calls made after the fragment is detached are ignored.
        if (getBaseActivity() != null)
            getBaseActivity().startProgress(isCancelable);
    }
    
    public void startProgress() {
        if (getBaseActivity() != null)
            getBaseActivity().startProgress(false);
    }
    
    @Override
    public void stopProgress() {
        if (getBaseActivity() != null)
            getBaseActivity().stopProgress();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public T getBaseActivity() {
        return super.getBaseActivity();
    }
    
    public void showTutorial() {
        // Starts the tutorial only while the preference flag is false; this method does not set
        // the flag.
        if (TossApp.getInstance().pref.isShownProductListTutorial().get() == false) {
            ProductListTutorialActivity_.intent(getActivity()).start();
        }
    }
}
