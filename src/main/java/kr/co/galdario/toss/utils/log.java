/*
 * Static logging facade that writes either to standard output with a level prefix or to Android's
 * Log, tagged with the app's package name. The choice rests on one static flag that is false by
 * default, so Android logging is used until setStandardOutput(true) is called.
 */
package kr.co.galdario.toss.utils;

import android.util.Log;

import kr.co.galdario.toss.base.TossApp;

public class log {
    static boolean isStdOut = false;
    public static void setStandardOutput(boolean v) {
        isStdOut = v;
    }

    public static void debug(String msg) {
        if(isStdOut) {
            System.out.println("[DEBUG]" + msg);
        } else {
            Log.d(TossApp.packageName, msg);
        }
    }

    public static void info(String msg) {
        if(isStdOut) {
            System.out.println("[INFO]" + msg);
        } else {
            Log.i(TossApp.packageName, msg);
        }
    }

    public static void error(String msg, Throwable e) {
        // On standard output the stack trace goes through printStackTrace, which writes it to
        // standard error, apart from the prefixed message.
        if(isStdOut) {
            System.out.println("[ERROR]" + msg);
            e.printStackTrace();
        } else {
            Log.e(TossApp.packageName, msg, e);
        }
    }

    public static void error(Throwable e) {
        if(isStdOut) {
            System.out.println("[ERROR]");
            e.printStackTrace();
        } else {
            Log.e(TossApp.packageName, "", e);
        }
    }

    public static void warn(String msg, Throwable e) {
        if(isStdOut) {
            System.out.println("[WARN]" + msg);
            e.printStackTrace();
        } else {
            Log.w(TossApp.packageName, msg, e);
        }
    }

    public static void warn(Throwable e) {
        if(isStdOut) {
            System.out.println("[WARN]");
            e.printStackTrace();
        } else {
            Log.w(TossApp.packageName, "", e);
        }
    }

    /**
     * This overload takes no throwable, so only the message is written.
     */
    public static void warn(String msg) {
        if(isStdOut) {
            System.out.println("[WARN]" + msg);
        } else {
            Log.w(TossApp.packageName, msg);
        }
    }
}
