/*
 * Simulates a cold start. It resolves the launcher activity, starts it, and keeps building
 * whichever activity the current one starts until none follows. It then prints the screen reached
 * and checks it. This test does not sign in, and it expects to end on the account screen with the
 * login fragment on top.
 */
package kr.co.galdario.toss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.galdario.toss.views.AccountActivity_;
import kr.co.galdario.toss.views.IntroActivity_;
import kr.co.galdario.toss.views.accounts.LoginFragment_;

/**
 * The README's start command: starts the launcher activity of the manifest as a phone would, follows the
 * activities the app starts, and prints the screen it reaches (activity, fragment, visible texts).
 */
public class StartAppTest extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first launcher match must be IntroActivity_, the entry point the manifest declares.
        assertEquals(IntroActivity_.class.getName(), found.get(0).activityInfo.name);

        Activity screen = Robolectric.buildActivity(IntroActivity_.class, launch).setup().get();
        for (Intent next; ; ) {
            final Activity current = screen;
            final Intent[] started = new Intent[1];
            try {
                // Each round waits up to await's ten seconds for the current activity to start
                // another one, and for all requests to finish.
                await(() -> (started[0] = shadowOf(current).peekNextStartedActivity()) != null);
            } catch (AssertionError settled) {
                // A timeout means the current activity started nothing more, so it is the final
                // screen.
                break;
            }
            // get consumes the intent that peek only looked at, so the same start is never
            // followed twice.
            next = shadowOf(current).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }

        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        Fragment top = null;
        // The last visible fragment in the manager's list is taken as the one on top.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
            if (f != null && f.isVisible()) top = f;
        System.out.println("screen:   " + screen.getClass().getName());
        System.out.println("fragment: " + (top == null ? "-" : top.getClass().getName()));
        System.out.println("texts:    " + texts);

        assertTrue(screen instanceof AccountActivity_);
        assertTrue(top instanceof LoginFragment_);
    }

    static void collectTexts(View v, List<String> texts) {
        // A view that is not visible hides its whole subtree, so nothing below it is collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextView subclasses, so their non-empty texts are collected
        // too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
    }
}
