package ian.and.lib;

import java.io.File;

public class IanFileUtil {
    /**
     * The app's own directory on external storage, or its internal files directory when there is
     * none. The path ends with "/".
     */
    public static String getSDCardAppDirPath() {
        File dir = IanApplication.context.getExternalFilesDir(null);
        if (dir == null)
            dir = IanApplication.context.getFilesDir();
        return dir.getAbsolutePath() + "/";
    }
}
