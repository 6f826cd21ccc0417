/*
 * Static logging helpers that write either to standard output with a level prefix, or to the
 * Android log with the application's package name as tag. The choice rests on one static flag
 * shared by every caller. It is off by default, so Android logging is used until
 * setStandardOutput(true) is called.
 */
package ian.and.lib.etc;

import android.util.Log;

import ian.and.lib.IanApplication;

@SuppressWarnings("unused")
public class log {
    static boolean isStdOut = false;

    public static void setStandardOutput(boolean stdOut) {
        isStdOut = stdOut;
    }

    public static void debug(String msg) {
        if (isStdOut)
            System.out.println("[DEBUG]" + msg);
        else
            Log.d(IanApplication.packageName, msg);
    }

    public static void info(String msg) {
        if (isStdOut)
            System.out.println("[INFO]" + msg);
        else
            Log.i(IanApplication.packageName, msg);
    }

    public static void error(String msg, Throwable t) {
        if (isStdOut) {
            System.out.println("[ERROR]" + msg);
            // printStackTrace writes to standard error, so the message and the trace end up on
            // different streams.
            t.printStackTrace();
        } else
            Log.e(IanApplication.packageName, msg, t);
    }

    public static void error(Throwable t) {
        if (isStdOut) {
            System.out.println("[ERROR]");
            t.printStackTrace();
        } else
            Log.e(IanApplication.packageName, "", t);
    }

    public static void warn(String msg, Throwable t) {
        if (isStdOut) {
            System.out.println("[WARN]" + msg);
            t.printStackTrace();
        } else
            Log.w(IanApplication.packageName, msg, t);
    }

    public static void warn(Throwable t) {
        if (isStdOut) {
            System.out.println("[WARN]");
            t.printStackTrace();
        } else
            Log.w(IanApplication.packageName, "", t);
    }
}
