// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which no registry serves:
// only the members utils/GA.java calls. Hits are written to the log instead of being sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    static GoogleAnalytics instance;

    final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * The configuration resource is kept only as the tracker's name in the log.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(logger, configResId);
    }
}
