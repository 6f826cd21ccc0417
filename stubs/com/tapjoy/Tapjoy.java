// Stand-in for the Tapjoy SDK (com.tapjoy), an ad service no registry serves: only the members the
// app calls, and they do nothing.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

public class Tapjoy {
    public static void connect(Context context, String sdkKey) {
    }

    public static void startSession() {
    }

    public static void endSession() {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void actionComplete(String actionId) {
    }
}
