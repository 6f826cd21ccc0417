/*
 * Covers the settings tab and the screens its buttons open: notices and their detail, the FAQ, the
 * version screen with its update offer and hidden server choice, and both tutorials. `settings`
 * opens tab 3 and stores the activity in `main`, which `open` and most assertions then read, so it
 * must run before them. The class-wide setup adds two popups to the shared server, so the notice
 * list holds five rows. Screens are swapped asynchronously, so each step waits for the expected
 * fragment before checking it.
 */
package kr.co.galdario.toss.views;

import static kr.co.galdario.toss.views.HomeJobsTest.STORE;
import static kr.co.galdario.toss.views.HomeJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import kr.co.galdario.toss.AppTest;
import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.server.HomeDesk;
import kr.co.galdario.toss.views.accounts.MyInfoFragment;
import kr.co.galdario.toss.views.accounts.MyPointCouponFragment;
import kr.co.galdario.toss.views.contents.MallListFragment;
import kr.co.galdario.toss.views.contents.ProductListFragment;
import kr.co.galdario.toss.views.etc.FAQFragment;
import kr.co.galdario.toss.views.etc.PopupDetailFragment;
import kr.co.galdario.toss.views.etc.PopupListFragment;
import kr.co.galdario.toss.views.etc.TutorialPage;
import kr.co.galdario.toss.views.orders.OrderListFragment;
import kr.co.galdario.toss.views.settings.AppVersionFragment;
import kr.co.galdario.toss.views.settings.CardConfigFragment;
import kr.co.galdario.toss.views.settings.SettingsMainFragment;

public class SettingsJobsTest extends AppTest {
    /**
     * Set by `settings`; `open` reads it, so a test must call `settings` before `open`.
     */
    MainActivity_ main;

    @BeforeClass
    public static void morePopups() {
        // Both copy popup 1 with an empty body: 7 keeps a link, 8 has neither body nor link. They
        // are added once for the class to the shared server and stay for all its tests.
        HomeDesk.addLinkPopup(server, 7, "링크 공지", "tosslink://Malls");
        HomeDesk.addLinkPopup(server, 8, "빈 공지", "");
    }

    @After
    public void sameVersion() {
        // Puts back the versions versionScreen changes, so other tests' intro starts meet no
        // update.
        HomeDesk.versions(server, "1.0", "1.0");
    }

    /** Each settings button leads to its screen. */
    @Test
    public void settingsButtons() throws Exception {
        signIn();
        View settings = settings(Robolectric.buildActivity(MainActivity_.class).setup().get());
        // Button ids and expected screens alternate in one flat list, read two at a time below;
        // two buttons lead to the order list and two to points and coupons.
        List<?> screens = Arrays.asList(R.id.myInfoBtn, MyInfoFragment.class, R.id.orderListBtn, OrderListFragment.class,
                R.id.accountValueTotalCount, OrderListFragment.class, R.id.myPointCouponBtn, MyPointCouponFragment.class,
                R.id.pointValue, MyPointCouponFragment.class, R.id.popupBtn, PopupListFragment.class,
                R.id.faqBtn, FAQFragment.class, R.id.cardConfigBtn, CardConfigFragment.class);
        for (int i = 0; i < screens.size(); i += 2) {
            open(settings, (Integer) screens.get(i), (Class<?>) screens.get(i + 1));
            main.onBackPressed();
            // Back must return to the very same settings view, not a new one, since `settings`
            // keeps being used for the next button.
            await(() -> main.getTabAdapter().peek(3).getView() == settings);
        }
        // Both buttons open the store page with ACTION_VIEW.
        for (int store : new int[]{R.id.storeReview, R.id.complain}) {
            settings.findViewById(store).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(STORE, view.getDataString());
        }
        settings.findViewById(R.id.tutorial).performClick();
        assertEquals(TutorialActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The notices newest first; a row opens its text, follows its link, or says there is nothing more. */
    @Test
    public void announcements() throws Exception {
        signIn();
        ListView list = popups();
        List<String> shown = texts(list);
        assertEquals("무료배송 이벤트", shown.get(0));
        // Newest notice first; the position of "지난 공지" is counted back from the end of all texts
        // the rows show.
        assertEquals("지난 공지", shown.get(shown.size() - 3));

        // Popup 8 has no body and no link, so tapping it only toasts that there is no detail.
        row(list, "빈 공지");
        assertEquals(main.getString(R.string.noDetailInfo), ShadowToast.getTextOfLatestToast());
        // Popup 7's tosslink to the malls opens the mall list inside the settings tab; back
        // returns to the notice list.
        row(list, "링크 공지");
        await(() -> main.getTabAdapter().peek(3) instanceof MallListFragment);
        main.onBackPressed();
        await(() -> main.getTabAdapter().peek(3) instanceof PopupListFragment);
        row(list, "무료배송 이벤트");
        await(() -> main.getTabAdapter().peek(3) instanceof PopupDetailFragment);

        // A notice sent without an end date is marked as ended, as one with an unreadable date is.
        String end = HomeDesk.expiry(server, 8, null);
        main.findViewById(R.id.settingsBtn).performClick();
        await(() -> main.getTabAdapter().peek(3) instanceof SettingsMainFragment);
        ListView undated = (ListView) open(main.getTabAdapter().peek(3).getView(), R.id.popupBtn, PopupListFragment.class).getView().findViewById(R.id.listView);
        await(() -> undated.getAdapter().getCount() == 5);
        HomeDesk.expiry(server, 8, end);
        // Laid out before its children are read; `cell` stays null and the assertion throws if no
        // row shows the title.
        layOut(undated);
        View cell = null;
        for (int i = 0; i < undated.getChildCount(); i++) if (texts(undated.getChildAt(i)).contains("빈 공지")) cell = undated.getChildAt(i);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.expiredView).getVisibility());
    }

    /** A notice's title, dates and link button; the button reports the click and follows the link. */
    @Test
    public void announcementDetail() throws Exception {
        signIn();
        row(popups(), "무료배송 이벤트");
        await(() -> main.getTabAdapter().peek(3) instanceof PopupDetailFragment);
        View detail = main.getTabAdapter().peek(3).getView();
        assertEquals("무료배송 이벤트", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        // The date line must be two non-blank tokens joined by " ~ ", a start and an end.
        assertTrue(((TextView) detail.findViewById(R.id.dateTextView)).getText().toString().matches("\\S+ ~ \\S+"));
        TextView link = (TextView) detail.findViewById(R.id.button);
        assertEquals("상품 보기", link.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonContainer).getVisibility());
        // Popup 2's button opens the product list and is counted as a "link_click" metric on that
        // popup.
        link.performClick();
        await(() -> main.getTabAdapter().peek(3) instanceof ProductListFragment);
        await(() -> HomeDesk.metric(server, 2, "link_click") == 1);
    }

    /** The whole FAQ, then only the questions of the chosen type; a question opens its answer. */
    @Test
    public void faq() throws Exception {
        signIn();
        View faq = open(settings(Robolectric.buildActivity(MainActivity_.class).setup().get()), R.id.faqBtn, FAQFragment.class).getView();
        ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.expandableListView);
        // Six questions in all before filtering; the spinner holds four types.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        Spinner types = (Spinner) faq.findViewById(R.id.spinner);
        assertEquals(4, types.getAdapter().getCount());
        assertEquals("상품", types.getAdapter().getItem(2));
        // Filtering to the type at index 2 reloads asynchronously, leaving two questions.
        types.setSelection(2);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // The group is expanded and the list laid out so the answer row exists; texts then give
        // the question followed by its answer.
        list.expandGroup(0);
        layOut(list);
        assertEquals(Arrays.asList("토스는 무엇인가요?", "마음에 드는 상품을 모아두는 기능입니다. 토스한 상품은 MY TOSS에서 볼 수 있습니다."),
                texts(list).subList(0, 2));
    }

    /** The offered update can be skipped once; the version screen then offers it. */
    @Test
    public void versionScreen() throws Exception {
        signIn();
        // Current "1.1" above the app's "1.0" but available "1.0": an optional update, declined
        // with the negative button.
        HomeDesk.versions(server, "1.1", "1.0");
        Robolectric.buildActivity(IntroActivity_.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View version = open(settings(started(MainActivity_.class)), R.id.versionInfo, AppVersionFragment.class).getView();
        // Latest version "1.1" and app version "1.0" are shown, and the button offers the update.
        assertEquals(main.getString(R.string.latestVersion) + "1.1", ((TextView) version.findViewById(R.id.currentVersion)).getText().toString());
        assertEquals(main.getString(R.string.appVersion) + "1.0", ((TextView) version.findViewById(R.id.appVersion)).getText().toString());
        TextView update = (TextView) version.findViewById(R.id.updateBtn);
        assertEquals(main.getString(R.string.needUpdate), update.getText().toString());
        update.performClick();
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());

        // the skipped version is not offered again: the next start goes on to the main screen
        Robolectric.buildActivity(IntroActivity_.class).setup();
        started(MainActivity_.class);

        // With every version at "1.0" the button says the version is fine and starts nothing.
        HomeDesk.versions(server, "1.0", "1.0");
        Robolectric.buildActivity(IntroActivity_.class).setup();
        version = open(settings(started(MainActivity_.class)), R.id.versionInfo, AppVersionFragment.class).getView();
        update = (TextView) version.findViewById(R.id.updateBtn);
        assertEquals(main.getString(R.string.versionOK), update.getText().toString());
        update.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Three taps and two long presses on the version card offer the servers; the choice is kept and the app restarts. */
    @Test
    public void serverSwitch() throws Exception {
        signIn();
        Robolectric.buildActivity(IntroActivity_.class).setup();
        View card = open(settings(started(MainActivity_.class)), R.id.versionInfo, AppVersionFragment.class)
                .getView().findViewById(R.id.appVersionCardView);
        // Two taps and one long press must not open the server choice.
        card.performClick();
        card.performClick();
        card.performLongClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // Three taps followed by two long presses open it; the neutral button chooses level 1.
        for (int i = 0; i < 3; i++) card.performClick();
        card.performLongClick();
        card.performLongClick();
        android.support.v7.app.AlertDialog choose = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        choose.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The choice is saved as devLevel 1, the home screen is started, the activity finishes and
        // the process is killed, which ShadowProcess records.
        await(main::isFinishing);
        assertEquals(1, (int) TossApp.getInstance().pref.devLevel().get());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The tutorial's buttons move both pagers, also after a re-creation; the first page's left and the last page's right button close it. */
    @Test
    public void tutorial() throws Exception {
        TutorialActivity_ tutorial = Robolectric.buildActivity(TutorialActivity_.class).setup().get();
        ViewPager text = (ViewPager) tutorial.findViewById(R.id.viewPager), image = (ViewPager) tutorial.findViewById(R.id.imagePager);
        assertEquals("그만 볼래요", button(tutorial, 0, R.id.leftBtn).getText().toString());
        // Pages 0 to 3's right buttons each move the text pager; after every move the image pager
        // must reach the same page.
        for (int page = 0; page < 4; page++) {
            button(tutorial, page, R.id.rightBtn).performClick();
            await(() -> text.getCurrentItem() == image.getCurrentItem());
        }
        assertEquals(4, text.getCurrentItem());
        // From the last page, left goes back to page 3 in both pagers.
        button(tutorial, 4, R.id.leftBtn).performClick();
        assertEquals(3, image.getCurrentItem());
        assertEquals(3, text.getCurrentItem());
        button(tutorial, 3, R.id.rightBtn).performClick();
        // On page 4 the right button reads "준비 됐어요!" and finishes the tutorial when tapped.
        TextView ready = button(tutorial, 4, R.id.rightBtn);
        assertEquals("준비 됐어요!", ready.getText().toString());
        assertFalse(tutorial.isFinishing());
        ready.performClick();
        assertTrue(tutorial.isFinishing());

        TutorialActivity_ skipped = Robolectric.buildActivity(TutorialActivity_.class).setup().get();
        // On page 0 the left button closes the tutorial.
        button(skipped, 0, R.id.leftBtn).performClick();
        assertTrue(skipped.isFinishing());

        // re-created (a rotation): the pages show and move as before
        TutorialActivity_ rotated = Robolectric.buildActivity(TutorialActivity_.class).setup().recreate().get();
        assertEquals("그만 볼래요", button(rotated, 0, R.id.leftBtn).getText().toString());
        button(rotated, 0, R.id.rightBtn).performClick();
        assertFalse(rotated.isFinishing());
        assertEquals(1, ((ViewPager) rotated.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** The product list tutorial shows once over the search tab; only its start button closes it. */
    @Test
    public void productListTutorial() throws Exception {
        signIn();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.searchBtn).performClick();
        // The first tap on search starts the product list tutorial; back leaves it open, only its
        // start button finishes it.
        ProductListTutorialActivity_ tutorial = next(ProductListTutorialActivity_.class);
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());
        tutorial.findViewById(R.id.btn_start).performClick();
        assertTrue(tutorial.isFinishing());

        // A new main activity's search starts nothing, so having seen the tutorial is kept across
        // activities.
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.searchBtn).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    View settings(MainActivity_ main) {
        this.main = main;
        main.findViewById(R.id.settingsBtn).performClick();
        // Tab 3 is the settings tab; its view is returned for the button clicks.
        return main.getTabAdapter().peek(3).getView();
    }

    TossNavigationFragment open(View settings, int button, Class<?> screen) throws Exception {
        settings.findViewById(button).performClick();
        // isInstance also accepts subclasses of the expected screen.
        await(() -> screen.isInstance(main.getTabAdapter().peek(3)));
        return main.getTabAdapter().peek(3);
    }

    /** Settings → notices, loaded and laid out. */
    ListView popups() throws Exception {
        ListView list = (ListView) open(settings(Robolectric.buildActivity(MainActivity_.class).setup().get()),
                R.id.popupBtn, PopupListFragment.class).getView().findViewById(R.id.listView);
        // Five rows: the server's seeded notices plus the two added in morePopups; the count
        // changes if either changes.
        await(() -> list.getAdapter().getCount() == 5);
        layOut(list);
        return list;
    }

    /** The activity the app starts next, once it has started it. */
    static <A extends android.app.Activity> A started(Class<A> cls) throws Exception {
        // Peeks without taking, so intents for other activities, or ACTION_VIEW intents without a
        // component, don't match; `next` takes it once it does.
        await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        });
        return next(cls);
    }

    /**
     * Lays the view out 1080 by 20000 so all rows of the short lists here get child views.
     */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** Taps the row showing the title. */
    static void row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                // Uses the child index as the adapter position, which holds only while the
                // laid-out list starts at its first row.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static TextView button(TutorialActivity_ tutorial, int page, int id) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a page
        // is found only once the adapter has created it or the fragment manager has restored it.
        String tag = "android:switcher:" + R.id.viewPager + ":" + page;
        TutorialPage shown = (TutorialPage) tutorial.getSupportFragmentManager().findFragmentByTag(tag);
        return (TextView) shown.getView().findViewById(id);
    }
}
