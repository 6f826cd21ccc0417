/*
 * Acts as the Android Application: on creation it opens the ORMLite database helper into a static
 * field, stores itself as the static instance, initializes analytics and configures the shared
 * Universal Image Loader. It also holds the in-memory AppVersion, the store type this build
 * targets and an injected preference helper. Its static helpers post a launcher badge count. Any
 * code that reads dbHelper or getInstance() needs onCreate to have run first, because both are
 * null until then.
 */
package kr.co.galdario.toss.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ian.and.lib.IanApplication;
import ian.and.lib.IanFileUtil;
import ian.and.lib.network.SecureImageDownloader;

import java.io.File;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.AppVersion;
import kr.co.galdario.toss.utils.GA;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class TossApp extends IanApplication {
    /**
     * Names the app store this build targets. toString returns the snake_case value, so
     * GooglePlayStore prints as google_play_store wherever it is joined into a string.
     */
    public enum StoreType {
        GooglePlayStore("google_play_store"),
        TStore("t_store");

        String value;

        StoreType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public static final StoreType STORE_TYPE = StoreType.GooglePlayStore;


    /**
     * 모델 데이터 검증
     */
    public static boolean MODEL_VALIDATION_CHECK = false;
    /**
     * This field is static and is set in onCreate, so it is null until the Application is created
     * and is shared by every caller in the process.
     */
    public static TossDatabaseHelper dbHelper;

    AppVersion version;

    public void setVersion(AppVersion version) {
        this.version = version;
    }

    public AppVersion getVersion() {
        return version;
    }

    static TossApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new TossDatabaseHelper(this);


        instance = this;

        GA.init(this);

        imageLoaderInit(this);
    }

    public static TossApp getInstance() {
        return instance;
    }


    @Override
    protected void imageLoaderInit(Context context) {
        // Images that fail or have no URI show the camera icon, and images still loading show the
        // placeholder. Loaded bitmaps fade in over 300 ms and are cached in memory and on disk.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.comm_icon_camera)
                .showImageForEmptyUri(R.drawable.comm_icon_camera)
                .showImageOnLoading(R.drawable.place_holder)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        final String diskCacheDir = IanFileUtil.getSDCardAppDirPath() + ".cache";

        // The memory cache takes 30 percent of the app's available memory, and five threads
        // download images. LIFO ordering serves the most recently queued request first. Disk files
        // are named by the URI hash code under the .cache path.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(displayImageOptions)
                .memoryCacheSizePercentage(30)
                .threadPoolSize(5)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(new File(diskCacheDir)))
                .diskCacheFileCount(300)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new SecureImageDownloader(context))
                .build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every display
        // call made after this point.
        ImageLoader.getInstance().init(imageLoaderConfig);
    }



    @Pref
    public TossPref_ pref;


    /* =========================================================================
     * 앱 자체 기능들
     * =========================================================================
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        // No launcher activity matched the package, so no badge broadcast is sent.
        if( launcherClassName == null ) {
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        // Walks every MAIN/LAUNCHER activity on the device and returns the class name of the first
        // one whose package equals packageName, ignoring case. Returns null when none matches.
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(packageName)) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

     /* =========================================================================
      * 개발 변수
      * =========================================================================
      */

    public static final boolean BJ_MODE = false;
}
