/*
 * Manages back-stack navigation of TossNavigationFragment screens in one of two modes, chosen by
 * which init overload a subclass calls. One mode is a ViewPager of tabs whose per-tab stacks live
 * in a TossTabAdapter; the other is a single frame whose stack lives here in
 * singleTabFragmentStack, beside a parallel stack of commit ids. The public push, pop and
 * popToRoot calls branch on isSingleTab to reach either the adapter or the stack-based overloads.
 * Those overloads run fragment transactions and send onFragmentPause or onFragmentResume to the
 * fragments that lose or gain the top. A back press goes first to the top fragment, then to a pop,
 * then to askDialog, and only then to the default handling.
 */
package kr.co.galdario.toss.base.structure;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tapjoy.Tapjoy;

import ian.and.lib.base.BaseFragment;

import java.util.List;
import java.util.Stack;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TabAdapter;
import kr.co.galdario.toss.base.TossTabAdapter;

import org.androidannotations.annotations.EBean;

@EBean
public abstract class TossNavigationActivity extends TossBaseFragmentActivity {
    
    /**
     * Assigned only by init(ViewPager), so it stays null in single-tab mode and tab-only calls
     * must not be used there.
     */
    private TabAdapter tabAdapter;
    private ViewPager pager;
    
    public TabAdapter getTabAdapter() {
        return tabAdapter;
    }
    
    public ViewPager getViewPager() {
        return pager;
    }
    
    /**
     * Needs init(ViewPager) first; jumps to tab 0 without animation, resumes that tab's top
     * fragment, then reports the change through onTabChange.
     */
    public void setInitialTab() {
        pager.setCurrentItem(0, false);
        TossNavigationFragment top = getTabAdapter().peek(pager.getCurrentItem());
        if (top != null) {
            top.onFragmentResume();
        }
        onTabChange(0);
    }
    
    /**
     * Selecting the tab already shown returns it to its root instead of switching, and onTabChange
     * is not called; for example, tapping tab 2 while on tab 2 pops tab 2's stack to its root
     * fragment.
     */
    public void setTab(int idx, boolean animated) {
        int cur = pager.getCurrentItem();
        if (cur == idx) {
            getTabAdapter().popToRoot(idx);
        }
        else {
            pager.setCurrentItem(idx, animated);
            TossNavigationFragment top = getTabAdapter().peek(pager.getCurrentItem());
            if (top != null) {
                top.onFragmentResume();
            }
            onTabChange(idx);
        }
    }
    
    /**
     * Hook that runs after a tab has become current; empty by default.
     */
    protected void onTabChange(int idx) {
        
    }
    
    protected ViewGroup getTabFrame(int idx) {
        return contentsFrame.get(idx);
    }
    
    /**
     * Decides which stack model every navigation call, back press and lifecycle forward uses; each
     * init overload sets it.
     */
    private boolean isSingleTab = false;
    List<ViewGroup> contentsFrame;
    /**
     * Builds the tab adapter around the pager and attaches it, switching the activity into tab
     * mode.
     */
    protected void init(ViewPager pager) {
        this.pager = pager;
        this.tabAdapter = new TossTabAdapter(this, pager);
        
        this.pager.setAdapter(this.tabAdapter);
        
        isSingleTab = false;
    }
    
    /**
     * Bottom element is the root and top is the visible fragment; commitIdStack gets one entry per
     * push and loses one per removal, so both stacks stay the same size.
     */
    Stack<TossNavigationFragment> singleTabFragmentStack = new Stack<>();
    Stack<Integer> commitIdStack = new Stack<>();
    /**
     * Single-tab mode: fragments are added into this frame, and the view found there is cast to
     * LinearLayout, so any other view type fails with ClassCastException.
     */
    protected void init(int frameId) {
        isSingleTab = true;
        containerId = frameId;
        container = (LinearLayout) findViewById(frameId);
    }
    
    @Override
    public void onBackPressed() {
        
        if (isSingleTab) {
            // With nothing pushed, the back press is ignored completely and the activity stays
            // open.
            if (singleTabFragmentStack.size() == 0) {
                return;
            }
            
            BaseFragment fragment = singleTabFragmentStack.peek();
            Boolean result = fragment.onBackPressed();
            
            // A true result means the fragment consumed the event, so no pop or finish follows.
            if (result) {
                
            }
            else if (pop() == false) {
                // pop returns false only when the root alone is left; askDialog can then take over
                // the press before the activity finishes.
                if (!askDialog()) {
                    super.onBackPressed();
                }
            }
        }
        else {
            TabAdapter adapter = tabAdapter;
            // The short-circuit on the next line means a pop is attempted only when the adapter
            // did not handle the press.
            boolean notHandled = !adapter.onBackPressed();
            System.out.println("a : " + notHandled);
            boolean notPopped = notHandled && !adapter.pop(pager.getCurrentItem());
            System.out.println("b : " + notPopped);
            if (notHandled && notPopped) {
                if (!askDialog()) {
                    super.onBackPressed();
                }
            }
        }
    }
    
    /**
     * Returning false lets the final back press finish normally; subclasses return true to claim
     * it, for example to show a confirmation.
     */
    protected boolean askDialog() {
        return false;
    }
    
    /**
     * Compares references against the bottom of the current stack; in single-tab mode an empty
     * stack makes get(0) throw.
     */
    public boolean rootCheck(TossNavigationFragment fragment) {
        if (isSingleTab) {
            return singleTabFragmentStack.get(0) == fragment;
        }
        else {
            return tabAdapter.rootCheck(pager.getCurrentItem(), fragment);
        }
    }
    
    /**
     * Routes to the single-frame stack or to the current tab's stack; all navigation methods
     * synchronize on the activity.
     */
    public synchronized void push(TossNavigationFragment fragment) {
        if (isSingleTab) {
            push(containerId, fragment, singleTabFragmentStack, commitIdStack);
        }
        else {
            push(pager.getCurrentItem(), fragment);
        }
    }
    
    public synchronized boolean pop() {
        if (isSingleTab) {
            return pop(containerId, singleTabFragmentStack, commitIdStack);
        }
        else {
            return pop(pager.getCurrentItem());
        }
    }
    
    public synchronized void popToRoot() {
        if (isSingleTab) {
            popToRoot(containerId, singleTabFragmentStack, commitIdStack);
        }
        else {
            popToRoot(pager.getCurrentItem());
        }
    }
    
    public synchronized void push(int tabPosition, TossNavigationFragment fragment) {
        tabAdapter.push(tabPosition, fragment);
    }
    
    public synchronized boolean pop(int tabPosition) {
        return tabAdapter.pop(tabPosition);
    }
    
    public synchronized void popToRoot(int tabPosition) {
        tabAdapter.popToRoot(tabPosition);
    }
    
    /**
     * Hides and pauses the previous top, adds the new fragment into the frame, records the commit
     * id and resumes the new fragment; commit schedules the transaction rather than running it at
     * once.
     */
    public synchronized void push(int fragId, TossNavigationFragment fragment, Stack<TossNavigationFragment> stack, Stack<Integer> commitIdStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_push_in, R.anim.fragment_push_out);
        
        if (stack.size() != 0) {
            TossNavigationFragment prev = stack.peek();
            transaction.hide(prev);
            prev.onFragmentPause();
        }
        
        stack.push(fragment);
        transaction.add(fragId, fragment);
        
        int commitId = transaction.commit();
        commitIdStack.push(commitId);
        fragment.onFragmentResume();
    }
    
    /**
     * Refuses to remove the root: with [A, B] it removes B, shows A and returns true, while with
     * [A] it returns false so callers can finish instead. An empty stack is not expected here.
     */
    public synchronized boolean pop(int fragId, Stack<TossNavigationFragment> stack, Stack<Integer> commitIdStack) {
        if (stack.size() == 1) {
            return false;
        }
        else {
            Integer commitId = commitIdStack.pop();
            TossNavigationFragment fragment = stack.pop(); 
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_pop_in, R.anim.fragment_pop_out);
            TossNavigationFragment next = stack.peek();
            transaction.show(next);
            // The leaving fragment is paused before the revealed one is resumed.
            fragment.onFragmentPause();
            next.onFragmentResume();
            transaction.remove(fragment);
            transaction.commit();
            return true;
        }
    }
    
    /**
     * Removes everything above the root in one transaction with no custom animation; [A, B, C]
     * becomes [A] with A shown. When the root is already on top, nothing is committed.
     */
    public synchronized void popToRoot(int fragId, Stack<TossNavigationFragment> stack, Stack<Integer> commitIdStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        TossNavigationFragment root = stack.get(0);
        TossNavigationFragment cur = stack.peek();
        
        if (root != cur) {
            transaction.show(root);
            cur.onFragmentPause();
            while (stack.size() != 1) {
                commitIdStack.pop();
                TossNavigationFragment fragment = stack.pop();
                fragment.onFragmentPause();
                transaction.remove(fragment);
            }
            root.onFragmentResume();
            transaction.commit();
        }
    }
    
    /**
     * Frame id passed to transactions in single-tab mode.
     */
    private int containerId;
    private LinearLayout container;
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Re-sends resume to the visible fragment, because onFragmentResume is a custom callback
        // and not the fragment's own lifecycle. Tab mode returns early before init, and single-tab
        // mode expects a pushed fragment because peek on an empty Stack throws.
        TossNavigationFragment top = null;
        if (isSingleTab) {
            top = singleTabFragmentStack.peek();
        }
        else {
            if (getTabAdapter() == null || pager == null) {
                return;
            }
            top = getTabAdapter().peek(pager.getCurrentItem());
        }
        
        if (top != null) {
            top.onFragmentResume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Mirrors onResume by pausing the visible fragment, with the same early return and the
        // same non-empty stack expectation.
        TossNavigationFragment top = null;
        if (isSingleTab) {
            top = singleTabFragmentStack.peek();
        }
        else {
            if (getTabAdapter() == null || pager == null) {
                return;
            }
            top = getTabAdapter().peek(pager.getCurrentItem());
        }
        
        if (top != null) {
            top.onFragmentPause();
        }
    }
    
    @Override
    public boolean DoNotTracking() {
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // TapJoy Analysis
        Tapjoy.startSession();
        Tapjoy.onActivityStart(this); 
    }

    @Override
    protected void onStop() {
        // TapJoy Analysis
        Tapjoy.onActivityStop(this);  
        Tapjoy.endSession();  
        super.onStop();
    }
}
