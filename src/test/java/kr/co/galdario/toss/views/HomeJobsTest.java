/*
 * Drives the app's intro, main and home screens under Robolectric against the shared `server` from
 * AppTest, setting server state through HomeDesk before an activity is built and then checking
 * cards, toasts, dialogs and started intents. Loading is asynchronous, so each check waits with
 * `await` until the views it needs exist, and `cards` lays the list out by hand so RecyclerView
 * creates a child for every card. The static helpers `cards`, `kinds`, `title`, `texts` and `page`
 * read the results; SettingsJobsTest reuses `STORE` and `texts`. Static HomeFragment flags are
 * cleared before each test and server versions reset after it, because both outlive a single test.
 */
package kr.co.galdario.toss.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import kr.co.galdario.toss.AppTest;
import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.models.card.PopupCardData;
import kr.co.galdario.toss.models.card.TopCategoriesCardData;
import kr.co.galdario.toss.models.card.TopMallsCardData;
import kr.co.galdario.toss.server.HomeDesk;
import kr.co.galdario.toss.views.cards.*;
import kr.co.galdario.toss.views.contents.HomeFragment;
import kr.co.galdario.toss.views.contents.MallDetailFragment;
import kr.co.galdario.toss.views.contents.MallListFragment;
import kr.co.galdario.toss.views.etc.PopupDetailFragment;

public class HomeJobsTest extends AppTest {
    /**
     * The store link that every update path here, and the review and complain buttons in
     * SettingsJobsTest, are expected to open with ACTION_VIEW.
     */
    static final String STORE = "market://details?id=kr.co.galdario.toss";

    @Before
    public void freshHome() {
        // These static flags survive from one test to the next in the same JVM, so a reload or
        // empty-search state set by an earlier test would change what this one sees.
        HomeFragment.forceRereload = false;
        HomeFragment.noMallSearchResult = false;
    }

    @After
    public void sameVersion() {
        // Puts both versions back to "1.0", the app's own version as versionScreen shows, so later
        // intro starts are not stopped by an update.
        HomeDesk.versions(server, "1.0", "1.0");
    }

    /** Below the available version the store opens and the app closes; below the current one it asks first. */
    @Test
    public void updateAtStart() throws Exception {
        // Available "2.0" is above the app's "1.0", so the intro toasts, opens the store and
        // finishes without asking.
        HomeDesk.versions(server, "2.0", "2.0");
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class).setup().get();
        await(intro::isFinishing);
        assertEquals("현재 버전으로는 실행할 수 없습니다. 업데이트를 위해 이동합니다.", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        // Only the current version, "1.1", is above the app's "1.0"; available "1.0" is not, so
        // the update is offered in a dialog and the intro stays open until the positive button is
        // pressed.
        HomeDesk.versions(server, "1.1", "1.0");
        IntroActivity_ asked = Robolectric.buildActivity(IntroActivity_.class).setup().get();
        // The version check runs asynchronously, so the dialog only exists after waiting.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("최신버전이 존재합니다. 업데이트를 위해 이동 하시겠습니까?", shadowOf(ask).getMessage());
        assertFalse(asked.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(asked::isFinishing);
        assertEquals(STORE, shadowOf(asked).getNextStartedActivity().getDataString());

        // a version the app can't read closes it without going on
        HomeDesk.versions(server, "new", "new");
        // "new" can't be read as a version: the intro finishes and starts no activity at all,
        // neither the store nor the main screen.
        IntroActivity_ failed = Robolectric.buildActivity(IntroActivity_.class).setup().get();
        await(failed::isFinishing);
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    /** The cards in their fixed order, filled from the user's home data; top malls of all ages open the mall list. */
    @Test
    public void homeFeed() throws Exception {
        // Signed in first so the home data the main screen loads is this account's.
        signIn();
        // Moves mall 2's products under the 빈티지 path before loading, which the style ranking
        // asserted below depends on.
        HomeDesk.restyle(server, 2, "빈티지", "레트로");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView list = cards(main);
        // Ten cards with two popup cards, at positions 3 and 8; the two title checks below tell
        // the popups apart.
        assertEquals(Arrays.asList(ProductCountCard_.class, TutorialCard_.class, MyMallCard_.class, PopupCard_.class,
                GuideCard_.class, TopMallCard_.class, TopCategoriesCard_.class, NewProductsCard_.class, PopupCard_.class,
                TossCompanyInfoCard_.class), kinds(list));
        assertTrue(texts(list.getChildAt(2)).containsAll(Arrays.asList("모노룸", "데일리코튼")));
        assertEquals("신규 쇼핑몰 입점", title(list, 3));
        assertEquals("무료배송 이벤트", title(list, 8));

        // Styles ranked by their product count: 빈티지 8, 미니멀 7, 캐주얼 6.
        List<String> styles = texts(list.getChildAt(6));
        // retainAll keeps just the three style names, in the order the card shows them, so other
        // labels on the card don't disturb the ranking check.
        styles.retainAll(Arrays.asList("캐주얼", "미니멀", "빈티지"));
        assertEquals(Arrays.asList("빈티지", "미니멀", "캐주얼"), styles);

        View topMalls = list.getChildAt(5);
        assertEquals("봄날상점", ((TextView) topMalls.findViewById(R.id.topMallCell5).findViewById(R.id.topMallNameText)).getText().toString());
        // The more button swaps tab 0 to the mall list; the fragment's view appears later, so the
        // wait covers both the swap and its view.
        topMalls.findViewById(R.id.moreButton).performClick();
        await(() -> main.getTabAdapter().peek(0) instanceof MallListFragment && main.getTabAdapter().peek(0).getView() != null);
        ListView malls = (ListView) main.getTabAdapter().peek(0).getView().findViewById(R.id.listView);
        // Ten malls loaded with the no-result flag still false means the list was filled by an
        // ordinary load, not an empty search.
        await(() -> malls.getAdapter().getCount() == 10);
        assertFalse(HomeFragment.noMallSearchResult);

        // Rebound from a link popup to one with text, the button shows the layout's label again.
        PopupCard popup = (PopupCard) list.getChildAt(3);
        // Binding a link-only popup and then the original back checks that bind resets the button
        // label a previous item changed, as a recycled card would need.
        PopupCardData.Popup withText = popup.getItem(), link = new PopupCardData.Popup();
        link.setLink("tosslink://Malls");
        link.setLinkText("보러가기");
        popup.bind(link);
        popup.bind(withText);
        assertEquals("상세보기", ((TextView) popup.findViewById(R.id.moreButton)).getText().toString());

        // Rebound after a shorter list, the card shows its third style again.
        TopCategoriesCard categories = (TopCategoriesCard) list.getChildAt(6);
        TopCategoriesCardData shorter = new TopCategoriesCardData(), full = categories.getItem();
        // subList(0, 2) leaves two styles, so the third cell is hidden; rebinding the full list
        // must make grid2 visible again.
        shorter.setItems(full.getItems().subList(0, 2));
        categories.bind(shorter);
        categories.bind(full);
        assertEquals(View.VISIBLE, categories.findViewById(R.id.grid2).getVisibility());

        // A card whose first tab has four malls opens the sixth mall of a tab of six.
        TopMallsCardData fourFirst = new TopMallsCardData();
        // subList(1, 4) takes items 1, 2 and 3 of the loaded card; a card built outside the list
        // is bound to them, its first top button is pressed and then cell 5, which must still open
        // a mall detail.
        fourFirst.setItems(((TopMallCard) topMalls).getItem().getItems().subList(1, 4));
        TopMallCard fresh = TopMallCard_.build(main);
        fresh.bind(fourFirst);
        fresh.findViewById(R.id.topMallTopBtn1).performClick();
        fresh.findViewById(R.id.topMallCell5).performClick();
        await(() -> main.getTabAdapter().peek(0) instanceof MallDetailFragment);

        // A mall with two products shows none of the names of the mall shown before it.
        String email = "twomalls@shop.example";
        // A second account holding malls 1 and 5; putting its token into ApiManager makes the next
        // main activity load that account's home.
        ApiManager.getInstance().setUserInfo(email, "pw", HomeDesk.newUser(server, email, 1, 5));
        View myMalls = cards(Robolectric.buildActivity(MainActivity_.class).setup().get()).getChildAt(2);
        assertTrue(texts(myMalls).contains("오버핏 무지 티셔츠"));
        // Tapping the first mall cell switches the card to that mall's products, so a product name
        // shown for the other mall must disappear.
        myMalls.findViewById(R.id.myMallCell1).performClick();
        assertFalse(texts(myMalls).contains("오버핏 무지 티셔츠"));
    }

    /** Without my malls: a guide card in their place, whose button opens the malls. */
    @Test
    public void homeWithoutMyMalls() throws Exception {
        String email = "nomalls@shop.example";
        // No mall ids are passed, so the new account's mall set is empty.
        ApiManager.getInstance().setUserInfo(email, "pw", HomeDesk.newUser(server, email));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView list = cards(main);
        // Position 2 is where the my-mall card stands for an account with malls.
        View guide = list.getChildAt(2);
        assertTrue(guide instanceof GuideCard_);
        assertTrue(texts(guide).contains(main.getString(R.string.myMallCard)));
        guide.findViewById(R.id.moreButton).performClick();
        await(() -> main.getTabAdapter().peek(0) instanceof MallListFragment);
    }

    /** Dismissed cards leave the list and stay away on the next start. */
    @Test
    public void dismissCards() throws Exception {
        signIn();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView list = cards(main);
        View tutorial = list.getChildAt(1), popup = list.getChildAt(3);
        // Removing the tutorial card and the first popup card takes the list from ten cards to
        // eight and toasts the notice alert.
        tutorial.findViewById(R.id.deleteBtn).performClick();
        popup.findViewById(R.id.deleteBtn).performClick();
        assertEquals(main.getString(R.string.noticeAlert), ShadowToast.getTextOfLatestToast());
        assertEquals(8, list.getAdapter().getItemCount());
        // The popup dismissal is reported to the server as a "card_delete" metric on popup 1,
        // asynchronously, hence the wait.
        await(() -> HomeDesk.metric(server, 1, "card_delete") == 1);

        // A new main activity still lacks both cards, so dismissals are kept across starts; the
        // guide card and the later popup card remain.
        List<Class<?>> again = kinds(cards(Robolectric.buildActivity(MainActivity_.class).setup().get()));
        assertEquals(Arrays.asList(ProductCountCard_.class, MyMallCard_.class, GuideCard_.class, TopMallCard_.class,
                TopCategoriesCard_.class, NewProductsCard_.class, PopupCard_.class, TossCompanyInfoCard_.class), again);
    }

    /** A popup card opens its notice, the tutorial card the tutorial. */
    @Test
    public void cardTaps() throws Exception {
        signIn();
        // A body with a '#' in it, a colour here, is shown whole.
        String seeded = HomeDesk.popupText(server, 1, "<p style=\"color:#AB3538\">새로운 쇼핑몰이 입점했습니다.</p>");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView list = cards(main);
        // Restored once the card list has loaded, so later tests see the seeded body; the detail
        // opened below must still show the coloured body whole.
        HomeDesk.popupText(server, 1, seeded);
        list.getChildAt(3).findViewById(R.id.container).performClick();
        await(() -> main.getTabAdapter().peek(0) instanceof PopupDetailFragment);
        assertTrue(texts(main.getTabAdapter().peek(0).getView()).contains("신규 쇼핑몰 입점"));
        WebView body = (WebView) main.getTabAdapter().peek(0).getView().findViewById(R.id.webView);
        // With the '#' in the body, `page` returns the whole page only if nothing was cut at it;
        // the ending is checked to prove that.
        assertTrue(page(body).endsWith("입점했습니다.</p></div></body></html>"));
        // Opening a notice is counted on the server as an "open" metric on popup 1.
        await(() -> HomeDesk.metric(server, 1, "open") == 1);

        // The tutorial card's button starts TutorialActivity rather than changing a tab.
        list.getChildAt(1).findViewById(R.id.moreButton).performClick();
        assertEquals(TutorialActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page a web view shows: loadData's text is read as a data URL, which ends at a '#'. */
    static String page(WebView w) {
        // Text passed to loadDataWithBaseURL is read as it is; text passed to loadData is a data
        // URL, so it is cut at its first '#' and URL-decoded. For "color:#AB3538" sent raw, only
        // the part before "#AB3538" would remain and the endsWith check would fail; sent as
        // "%23AB3538", it is not cut and decodes back to '#'.
        ShadowWebView.LoadDataWithBaseURL whole = shadowOf(w).getLastLoadDataWithBaseURL();
        return whole != null ? whole.data : Uri.decode(shadowOf(w).getLastLoadData().data.split("#")[0]);
    }

    /** The home tab's card list, loaded and laid out tall enough to hold every card. */
    static RecyclerView cards(MainActivity_ main) throws Exception {
        RecyclerView list = (RecyclerView) main.getTabAdapter().peek(0).getView().findViewById(R.id.recyclerView);
        // Waits until the adapter holds more than one card, the point from which the home data is
        // taken as loaded.
        await(() -> list.getAdapter().getItemCount() > 1);
        // Measuring exactly 1080 by 100000 and laying out at that size gives room for every card,
        // so RecyclerView creates a child for each; with a screen-sized height only the first
        // cards would exist and `kinds` and `getChildAt` would miss the rest.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    static List<Class<?>> kinds(RecyclerView list) {
        List<Class<?>> kinds = new ArrayList<>();
        // Child order matches adapter order here because the tall layout starts at the top;
        // classes carry the trailing underscore of the generated subclasses.
        for (int i = 0; i < list.getChildCount(); i++) kinds.add(list.getChildAt(i).getClass());
        return kinds;
    }

    static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString();
    }

    /** Every text the view shows. */
    static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        // Depth first: a view's own text comes before its children's, children in index order, so
        // list positions in the assertions follow screen order; button labels count because Button
        // is a TextView.
        if (v instanceof TextView) all.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }
}
