package ian.and.lib;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Base application. onCreate fills in the statics that the library and the app read; the image
 * loader is set up by the subclass, which calls imageLoaderInit itself.
 */
public class IanApplication extends Application {
    public static String packageName;
    public static Context context;
    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        packageName = getPackageName();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        DISPLAY_WIDTH = dm.widthPixels;
        DISPLAY_HEIGHT = dm.heightPixels;
    }

    public static Context getAppContext() {
        return context;
    }

    protected void imageLoaderInit(Context context) {
    }
}
