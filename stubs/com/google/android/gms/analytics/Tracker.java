// Stand-in for Google Analytics v4's Tracker, which no registry serves: only the members
// utils/GA.java calls. A sent hit, with the current screen name, goes to the log when the
// logger is verbose.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    final Logger logger;
    final int configResId;
    String screenName;

    Tracker(Logger logger, int configResId) {
        this.logger = logger;
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null)
            params.put("screenName", screenName);
        if (logger.logLevel == Logger.LogLevel.VERBOSE)
            Log.v("GAv4", "tracker " + configResId + " hit " + params);
    }
}
