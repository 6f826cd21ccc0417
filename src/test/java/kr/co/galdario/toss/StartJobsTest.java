/*
 * Drives the app's start routes and main screen end to end against the test server. It covers a
 * signed-in launch from intro to main and deep links, both at launch and into a running main
 * activity. It also sends GCM pushes through the receiver and service to posted notifications.
 * startMain turns an intro intent into the main activity it opens, and handOn feeds a push
 * broadcast to the service. Every wait pumps the main looper through AppTest.await.
 */
package kr.co.galdario.toss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import ian.and.lib.network.volley.BaseApiManager;

import kr.co.galdario.toss.base.GCMService;
import kr.co.galdario.toss.base.TossApp_;
import kr.co.galdario.toss.views.IntroActivity_;
import kr.co.galdario.toss.views.MainActivity_;
import kr.co.galdario.toss.views.accounts.MyInfoFragment_;
import kr.co.galdario.toss.views.contents.HomeFragment_;
import kr.co.galdario.toss.views.contents.MallListFragment_;
import kr.co.galdario.toss.views.contents.MyTossMainFragment_;
import kr.co.galdario.toss.views.contents.ProductDetailFragment_;
import kr.co.galdario.toss.views.contents.SearchMainFragment_;
import kr.co.galdario.toss.views.etc.DeepLinkStartActivity;
import kr.co.galdario.toss.views.etc.PopupListFragment_;
import kr.co.galdario.toss.views.settings.SettingsMainFragment_;

/** The start and its routing, and the main tabs. */
public class StartJobsTest extends AppTest {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signed in: the launcher's IntroActivity_ checks the version and opens Main; then the tabs, badge, pop to root, exit dialog. */
    @Test
    public void signedInStartOpensMainAndItsTabs() throws Exception {
        signIn();
        MainActivity_ main = startMain(new Intent(app(), IntroActivity_.class));
        // The bar's count reads 4 only once the seeded user's tosses have loaded from the server.
        await(() -> "4".equals(((TextView) main.findViewById(R.id.tossCountTextView)).getText().toString())); // the seeded user's 4 tosses
        assertTrue(main.getTabAdapter().peek(0) instanceof HomeFragment_);

        int[] buttons = {R.id.tossBtn, R.id.searchBtn, R.id.settingsBtn, R.id.homeBtn};
        Class<?>[] roots = {MyTossMainFragment_.class, SearchMainFragment_.class, SettingsMainFragment_.class, HomeFragment_.class};
        // Clicks go through the bar's own buttons, because a search from the activity could find a
        // list cell's same-id button first.
        View bar = (View) main.findViewById(R.id.settingsBtn).getParent(); // the cells' own tossBtn and searchBtn come first
        // Trace: tossBtn opens page 1 with MyTossMainFragment_ at its root, searchBtn page 2,
        // settingsBtn page 3, and homeBtn wraps back to page 0 with HomeFragment_.
        for (int i = 0; i < 4; i++) {
            bar.findViewById(buttons[i]).performClick();
            assertEquals((i + 1) % 4, main.getViewPager().getCurrentItem());
            assertEquals(roots[i], main.getTabAdapter().peek((i + 1) % 4).getClass());
        }

        // Pushed onto the current tab, which is home once the loop has ended.
        main.push(PopupListFragment_.builder().build());
        bar.findViewById(R.id.homeBtn).performClick(); // the current tab's button pops it to its root
        await(() -> main.getTabAdapter().peek(0) instanceof HomeFragment_);

        main.onBackPressed(); // at a root: the exit dialog
        // The back press has just opened the exit dialog, so it is the latest dialog shown.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.exitPopup_msg), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
    }

    /** A tosslink VIEW intent goes DeepLinkStartActivity → IntroActivity_ → MainActivity_, which opens the linked screen. */
    @Test
    public void deepLinkOpensItsScreen() throws Exception {
        signIn();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tosslink://Product/{\"id\":1}"));
        // The manifest routes the tosslink scheme to DeepLinkStartActivity.
        assertEquals(DeepLinkStartActivity.class.getName(),
                app().getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
        // The activity hands the link on and finishes during setup, leaving an intro start behind.
        assertTrue(Robolectric.buildActivity(DeepLinkStartActivity.class, view).setup().get().isFinishing());
        Intent intro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity_.class.getName(), intro.getComponent().getClassName());

        MainActivity_ main = startMain(intro);
        // The link reaches main unchanged as the deepLink extra.
        assertEquals("tosslink://Product/{\"id\":1}", main.getIntent().getStringExtra("deepLink"));
        // Waits until the product screen is on top of tab 0 and has filled its product container
        // from the server.
        await(() -> main.getTabAdapter().peek(0) instanceof ProductDetailFragment_
                && ((ViewGroup) main.getTabAdapter().peek(0).getView().findViewById(R.id.productContainer)).getChildCount() > 0);
    }

    /** Links while Main is alive (a new intent): tab links switch and pop, screen links push, other schemes open outside. */
    @Test
    public void deepLinksWhileMainIsOpen() throws Exception {
        signIn();
        // newIntent delivers each link to the running activity, as the system does for an activity
        // that is already open.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        controller.newIntent(MainActivity_.intent(app()).deepLink("tosslink://Malls").get());
        assertEquals(MallListFragment_.class, main.getTabAdapter().peek(0).getClass());
        controller.newIntent(MainActivity_.intent(app()).deepLink("tosslink://MyInfo").get());
        assertEquals(MyInfoFragment_.class, main.getTabAdapter().peek(0).getClass());
        controller.newIntent(MainActivity_.intent(app()).deepLink("tosslink://Search").get());
        // The search link selects page 2 of the pager.
        assertEquals(2, main.getViewPager().getCurrentItem());
        controller.newIntent(MainActivity_.intent(app()).deepLink("http://shop.example/event").get());
        // A link outside the tosslink scheme leaves the app as a plain VIEW intent, with the URL
        // as its data.
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://shop.example/event", outside.getDataString());
    }

    /** A GCM message → GCMReceiver → GCMService → GET /push/{id} → a notification whose tap opens IntroActivity_. */
    @Test
    public void pushPostsNotificationThatOpensTheApp() throws Exception {
        signIn();
        // The receiver's wake lock stays held while the notice is fetched, and is let go once it is posted.
        NotificationManager posted = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        handOn(new Intent().putExtra("message", "새 이벤트").putExtra("id", "2"));
        // Gives the service time to take the wake lock and start the fetch before the lock is
        // checked.
        Thread.sleep(300);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock is let go only after posting, so once it is released the notification must
        // exist.
        await(() -> !lock.isHeld());
        assertNotNull(shadowOf(posted).getNotification(GCMService.NOTIFICATION_ID));

        // push cancels earlier notifications first, so the one read back comes from this message.
        Notification n = push(new Intent().putExtra("message", "새 이벤트").putExtra("title", "TOSS 공지").putExtra("id", "2"));
        assertEquals("TOSS 공지", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("새 이벤트", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent the PendingIntent wraps without sending it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntroActivity_.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("push", false));
        assertEquals("Notice", tap.getStringExtra("pushType"));
        assertEquals("tosslink://Product/{\"id\":1}", tap.getStringExtra("deepLink"));
        // Starting from the tap intent opens main on the linked product.
        MainActivity_ main = startMain(tap);
        await(() -> main.getTabAdapter().peek(0) instanceof ProductDetailFragment_);

        // a count summary: new items and tosses, no link
        n = push(new Intent().putExtra("id", "0").putExtra("counts", "[{\"Name\":\"A\",\"Count\":2},{\"Name\":\"TOTAL_TOSS\",\"Count\":3}]"));
        // Trace: the entry named A with count 2 fills the new-item text, TOTAL_TOSS with 3 fills
        // the toss text, and a newline joins the two lines.
        assertEquals(String.format(app().getString(R.string.pushMsg_newItem), 2) + "\n" + String.format(app().getString(R.string.pushMsg_toss), 3),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A count summary taps through as NewItem rather than Notice.
        assertEquals("NewItem", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushType"));

        // push notices switched off: once the /push fetch is answered, nothing has been posted
        TossApp_.getInstance().pref.edit().isPushShow().put(false).apply();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        boolean[] answered = {false};
        // Any finished request whose URL contains /push/1 marks the fetch answered. The test waits
        // on this because no notification will come.
        RequestQueue.RequestFinishedListener<Object> fetched = request -> answered[0] |= request.getUrl().contains("/push/1");
        BaseApiManager.queue.addRequestFinishedListener(fetched);
        handOn(new Intent().putExtra("message", "조용히").putExtra("id", "1"));
        await(() -> answered[0]);
        BaseApiManager.queue.removeRequestFinishedListener(fetched);
        // Nothing was posted after the earlier cancelAll, so the switched-off preference
        // suppressed the notice.
        assertEquals(0, shadowOf(nm).size());
        TossApp_.getInstance().pref.edit().isPushShow().put(true).apply();
    }

    /** Sends a GCM message as the system would and returns the notification the app posts. */
    private static Notification push(Intent extras) throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so the wait below sees only the notification from this message.
        nm.cancelAll();
        handOn(extras);
        await(() -> shadowOf(nm).getNotification(GCMService.NOTIFICATION_ID) != null);
        return shadowOf(nm).getNotification(GCMService.NOTIFICATION_ID);
    }

    /** The broadcast reaches GCMReceiver, which starts GCMService with it. */
    private static void handOn(Intent extras) throws Exception {
        // The GCM receive action, with the package name as category, is how the system delivers a
        // message.
        app().sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName()));
        // Idling delivers the broadcast to the receiver, which records a service start.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the recorded start is built here with its
        // intent, and create and startCommand run its code.
        Robolectric.buildService(GCMService.class, service).create().startCommand(0, 1);
    }

    /** Builds the given IntroActivity_ start and the MainActivity_ it opens. */
    private static MainActivity_ startMain(Intent intro) throws Exception {
        // The intro starts its next activity asynchronously, so the test waits for that start
        // before reading it.
        Robolectric.buildActivity(IntroActivity_.class, intro).setup();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        // Main is built from the intro's own intent, so extras such as a deep link carry through.
        return Robolectric.buildActivity(MainActivity_.class, next).setup().get();
    }
}
