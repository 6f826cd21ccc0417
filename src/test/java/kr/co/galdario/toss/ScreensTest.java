/*
 * Smoke-tests the whole app under Robolectric against the test server. It opens every activity in
 * the manifest, shows every generated fragment and page class found in the main sources, and
 * inflates every layout in R.layout. Screens that need a user get a sign-in, and screens that need
 * extras or arguments get them. Failures are collected in a list instead of stopping the run, so
 * one run reports every broken screen.
 */
package kr.co.galdario.toss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.PopupsResponse;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Demographic;
import kr.co.galdario.toss.models.Keyword;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.models.cart.MallCartContainer;
import kr.co.galdario.toss.models.cart.TotalCartContainer;
import kr.co.galdario.toss.views.AccountActivity_;
import kr.co.galdario.toss.views.FilterActivity;
import kr.co.galdario.toss.views.FilterActivity_;
import kr.co.galdario.toss.views.IntroActivity_;
import kr.co.galdario.toss.views.MainActivity_;
import kr.co.galdario.toss.views.PaymentActivity_;
import kr.co.galdario.toss.views.PaymentInfoInputActivity;
import kr.co.galdario.toss.views.PaymentInfoInputActivity_;
import kr.co.galdario.toss.views.ProductWebDetailActivity_;
import kr.co.galdario.toss.views.TutorialActivity_;
import kr.co.galdario.toss.views.contents.MallListFragment_;
import kr.co.galdario.toss.views.contents.ProductListFragment_;
import kr.co.galdario.toss.views.etc.PopupDetailFragment_;
import kr.co.galdario.toss.views.orders.OptionSelectionFragment;

/** Every activity of the manifest opens with its layout, every fragment builder's fragment shows, every layout inflates. */
public class ScreensTest extends AppTest {
    @Test
    public void everyActivityOpens() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        // A real product from the server, so that the product screens and the option fragment get
        // a complete object.
        Product product = call(cb -> ApiManager.getInstance().getProduct(1, cb));
        PaymentInfoInputActivity.OrderPackage order = new PaymentInfoInputActivity.OrderPackage(); // as the order form fills it
        for (Field f : order.getClass().getDeclaredFields())
            if (f.getType() == String.class) {
                // Every String field of the order package is set to "1" through reflection. Fields
                // of other types keep their defaults.
                f.setAccessible(true);
                f.set(order, "1");
            }
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // the extras that the screens' callers always hand over
            Intent intent = info.name.endsWith("ProductWebDetailActivity_") ? ProductWebDetailActivity_.intent(app).items(Arrays.asList(product)).get()
                    : info.name.endsWith("PaymentInfoInputActivity_") ? PaymentInfoInputActivity_.intent(app)
                    .totalCartContainer(new TotalCartContainer(new ArrayList<Mall>(), new HashMap<Integer, MallCartContainer>())).get()
                    : info.name.endsWith("PaymentActivity_") ? PaymentActivity_.intent(app).pkg(order).get()
                    : info.name.endsWith("FilterActivity_") ? FilterActivity_.intent(app).filterParams(new FilterParams())
                    .screenName(FilterActivity.ScreenName.ProductFilter).categories(new ArrayList<Category>())
                    .demographics(new ArrayList<Demographic>()).keywords(new ArrayList<Keyword>()).get()
                    : new Intent(app, Class.forName(info.name));
            try {
                // setup drives the lifecycle through create, start and resume, so both layout code
                // and start code run.
                Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
                // An activity that finishes during its start may have no layout. Any other
                // activity must have put a view into the content frame.
                if (!a.isFinishing() && ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0)
                    failed.add(info.name + ": no layout");
            } catch (Throwable e) {
                // The stack trace is printed because the failure list keeps only the exception's
                // string.
                e.printStackTrace();
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing with an empty list makes a failure message name every broken screen at once.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void everyFragmentShows() throws Exception {
        signIn();
        Product product = call(cb -> ApiManager.getInstance().getProduct(1, cb));
        // Fetched so that PopupDetailFragment_ gets a real item. Element 0 is used, so the server
        // must return at least one popup.
        PopupsResponse popups = call(cb -> ApiManager.getInstance().getPopups(new QueryBuilder(), cb));
        Robolectric.buildActivity(IntroActivity_.class).setup(); // the start's version check, which AppVersionFragment reads
        // Waiting until the intro has started its next activity lets its start, and so the version
        // check, finish before any fragment is built.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        List<String> failed = new ArrayList<>();
        // The path is relative, so the test must run from the module directory. Files ending in
        // Fragment_ or Page_ are expected to offer a static builder().
        for (String name : classesNamed(new File("src/main/java"), "", "Fragment_.java", "Page_.java")) {
            try {
                // A class without a static builder() throws here, and the failure is recorded like
                // any other.
                Object builder = Class.forName(name).getMethod("builder").invoke(null);
                // the arguments that the fragments' callers always hand over
                if (builder instanceof PopupDetailFragment_.FragmentBuilder_) ((PopupDetailFragment_.FragmentBuilder_) builder).item(popups.getPopups().get(0));
                // The list fragments need filter params, and an empty FilterParams is enough for
                // them.
                if (builder instanceof MallListFragment_.FragmentBuilder_) ((MallListFragment_.FragmentBuilder_) builder).params(new FilterParams());
                if (builder instanceof ProductListFragment_.FragmentBuilder_) ((ProductListFragment_.FragmentBuilder_) builder).params(new FilterParams());
                Fragment f = (Fragment) builder.getClass().getMethod("build").invoke(builder);
                if (f instanceof OptionSelectionFragment) ((OptionSelectionFragment) f).setProduct(product);
                // Account screens need AccountActivity_ as their host, except MyInfo and MyPoint,
                // which are hosted by MainActivity_.
                boolean account = name.contains(".accounts.") && !name.contains("MyInfo") && !name.contains("MyPoint");
                Class<? extends FragmentActivity> hostClass = !(f instanceof TossNavigationFragment) ? TutorialActivity_.class
                        : account ? AccountActivity_.class : MainActivity_.class;
                FragmentActivity host = Robolectric.buildActivity(hostClass).setup().get();
                Fragment[] shown = {f};
                // MainActivity_ already holds four tab roots. A fragment of the same class as a
                // root is shown by switching to that tab, and the existing instance is checked
                // instead of a second copy.
                for (int i = 0; host instanceof MainActivity_ && i < 4; i++) // the tab roots show in their tabs
                    if (((MainActivity_) host).getTabAdapter().peek(i).getClass() == f.getClass()) {
                        ((MainActivity_) host).setTab(i, false);
                        shown[0] = ((MainActivity_) host).getTabAdapter().peek(i);
                    }
                // Otherwise the fragment is pushed onto a navigation host's stack. On any other
                // host it is added to the content frame, and commitNow attaches it before the
                // wait.
                if (shown[0] == f && host instanceof TossNavigationActivity) ((TossNavigationActivity) host).push((TossNavigationFragment) f);
                else if (shown[0] == f) host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
                // await also waits for every queued request to finish, so a fragment's loading
                // calls must all answer within its ten seconds.
                await(() -> shown[0].isVisible() && shown[0].getView() != null);
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // An activity gives the themed context that layouts with theme attributes need.
        Activity context = Robolectric.buildActivity(TutorialActivity_.class).setup().get();
        List<String> failed = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            try {
                FrameLayout parent = new FrameLayout(context);
                // Inflating with attachToRoot into a fresh parent means the parent's child count
                // shows whether anything was produced.
                LayoutInflater.from(context).inflate(f.getInt(null), parent, true);
                assertTrue(parent.getChildCount() > 0);
            } catch (Throwable e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    /**
     * Walks the tree depth first and builds the package name from the directory names. For
     * example, a/b/XFragment_.java gives a.b.XFragment_.
     */
    private static List<String> classesNamed(File dir, String pkg, String... suffixes) {
        List<String> found = new ArrayList<>();
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) found.addAll(classesNamed(f, pkg + f.getName() + ".", suffixes));
            else for (String s : suffixes)
                if (f.getName().endsWith(s)) found.add(pkg + f.getName().replace(".java", ""));
        }
        return found;
    }
}
