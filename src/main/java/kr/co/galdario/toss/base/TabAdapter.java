/*
 * Backs a ViewPager whose pages are each an empty LinearLayout hosting a separate fragment
 * navigation stack. When a page is instantiated it gets a generated view id, a root fragment from
 * the subclass, and per-position stacks of fragments and commit ids. push, pop and popToRoot hand
 * those stacks and the container id to TossNavigationActivity, which performs the transactions.
 * Back presses go to the top fragment of the current tab. Since the offscreen limit equals the
 * page count, every page stays attached once created. A position must be instantiated before the
 * navigation methods use it.
 */
package kr.co.galdario.toss.base;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;

public abstract class TabAdapter extends PagerAdapter {
    ViewPager pager;
    TossNavigationActivity activity;
    FragmentManager fragmentManager;
    /**
     * Maps each tab position to the generated id of its container layout.
     */
    SparseIntArray tabFrameIds = new SparseIntArray();
    /**
     * Per-tab fragment stacks; index 0 holds the tab's root fragment, which rootCheck relies on.
     */
    SparseArray<Stack<TossNavigationFragment>> fragments = new SparseArray<>();
    /**
     * Per-tab stacks that are passed along with the fragment stacks to the activity's navigation
     * calls.
     */
    SparseArray<Stack<Integer>> commitIds = new SparseArray<>();

    public TabAdapter(TossNavigationActivity activity, ViewPager pager) {
        // getCount runs here before any subclass constructor body, so it must not read subclass
        // fields.
        pager.setOffscreenPageLimit(getCount());

        this.pager = pager;
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        // The container needs a unique id so the fragment transaction can target it.
        int id = generateViewId();
        layout.setId(id);
        pager.addView(layout);
        tabFrameIds.put(position, id);
        Stack<TossNavigationFragment> fragmentStack = new Stack<>();
        fragments.put(position, fragmentStack);

        Stack<Integer> commitIdStacks = new Stack<>();
        commitIds.put(position, commitIdStacks);

        FragmentTransaction tx = fragmentManager.beginTransaction();
        TossNavigationFragment fragment = getInitialTabFragment(position);
        // The root enters the stack before the commit, which runs later. No commit id is recorded
        // for it.
        fragmentStack.push(fragment);
        tx.replace(id, fragment);
        tx.commit();

        return layout;
    }

    public abstract int getCount();

    public synchronized boolean onBackPressed() {
        int tabPosition = pager.getCurrentItem();
        return onBackPressed(tabPosition);
    }

    public synchronized boolean onBackPressed(int tabPosition) {
        Stack<TossNavigationFragment> stack = fragments.get(tabPosition);
        // An empty stack reports the back press as unhandled, so the caller can handle it.
        if (stack.size() == 0) {
            return false;
        }
        TossNavigationFragment fragment = stack.peek();
        // The top fragment decides whether it consumed the press.
        boolean result = fragment.onBackPressed();
        return result;
    }

    public TossNavigationFragment peek(int tabPosition) {
        Stack<TossNavigationFragment> stack = fragments.get(tabPosition);
        // Unlike the other lookups, this one tolerates a tab that has not been instantiated yet.
        if (stack == null || stack.size() == 0) {
            return null;
        }
        TossNavigationFragment fragment = stack.peek();
        return fragment;
    }

    public abstract TossNavigationFragment getInitialTabFragment(int tabPosition);

    public synchronized boolean rootCheck(int tabPosition, TossNavigationFragment fragment) {
        Stack<TossNavigationFragment> stack = fragments.get(tabPosition);
        // Compares by identity against the bottom of the stack.
        if (stack.get(0) == fragment) {
            return true;
        }
        return false;
    }

    public synchronized void push(int tabPosition, TossNavigationFragment fragment) {
        Stack<TossNavigationFragment> stack = fragments.get(tabPosition);
        int id = tabFrameIds.get(tabPosition);

        Stack<Integer> commitIdStacks = commitIds.get(tabPosition);
        // The activity gets the same stack objects stored here, so any changes it makes are
        // visible to later calls on this tab.
        activity.push(id, fragment, stack, commitIdStacks);
    }

    public synchronized boolean pop(int tabPosition) {
        int id = tabFrameIds.get(tabPosition);

        Stack<TossNavigationFragment> stack = fragments.get(tabPosition);
        Stack<Integer> commitIdStacks = commitIds.get(tabPosition);
        boolean result = activity.pop(id, stack, commitIdStacks);

        return result;
    }

    public synchronized void popToRoot(int tabPosition) {
        int id = tabFrameIds.get(tabPosition);

        Stack<TossNavigationFragment> fragmentStack = fragments.get(tabPosition);
        Stack<Integer> commitIdStacks = commitIds.get(tabPosition);

        activity.popToRoot(id, fragmentStack, commitIdStacks);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is its own layout, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The stacks and frame id for the position stay in the maps. Re-instantiating the position
        // overwrites them with fresh ones.
        pager.removeView((View) object);
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Worked case: when the counter holds 0x00FFFFFF, that value is returned and the counter moves
     * to 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // If another thread moved the counter between get and compareAndSet, the set fails and
            // the loop retries, so two callers never receive the same value from one read.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
