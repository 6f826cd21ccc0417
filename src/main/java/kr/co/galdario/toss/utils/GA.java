/*
 * Sends analytics events and screen views through one lazily created tracker, configured for
 * staging or production by the stored dev level. init must run before event or screenView, because
 * both synchronize on the static tracker that init assigns, and synchronizing on null throws a
 * NullPointerException. Every hit is also written through log.
 */
package kr.co.galdario.toss.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp_;

public class GA {
    /**
     * Read once at class load: any nonzero devLevel selects staging, and a missing value counts as
     * 0.
     */
    public static final boolean isStaging = TossApp_.getInstance().pref.devLevel().getOr(0) != 0;

    static Tracker tracker;

    public static void init(Context ctx) {
        if(isStaging) {
            log.info("@GA [MODE] staging server");
        } else {
            log.info("@GA [MODE] production server");
        }

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        tracker = getTracker(ctx);
    }

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Caches trackers by name, so newTracker runs only on the first request; only APP_TRACKER is
     * ever requested.
     */
    static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public static synchronized Tracker getTracker(Context context)
    {
        TrackerName trackerId = TrackerName.APP_TRACKER;

        if (!mTrackers.containsKey(trackerId))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t = analytics.newTracker(isStaging ? R.xml.ga_v4_staging : R.xml.ga_v4_production);
            // Advertising id collection and exception reporting are turned on, and automatic
            // activity tracking is off, so screen views come only from screenView.
            t.enableAdvertisingIdCollection(true);
            t.enableAutoActivityTracking(false);
            t.enableExceptionReporting(true);
            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
    }

    public static synchronized void event(GAEventCategory category, GAEventAction action, String label) {
        event(category, action, label, null);
    }

    public static synchronized void event(GAEventCategory category, GAEventAction action, String label, Long value) {
        log.info(String.format("@GA [EVENT] Cate:%s, Action:%s, Label:%s, Value:%s", category.toString(), action.toString(), label, value == null ? "(null)" : value.toString()));

        synchronized (tracker) {
            // Build and send an Event.
            HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder()
                    .setCategory(category.toString())
                    .setAction(action.toString())
                    .setLabel(label == null ? "" : label);

            // A null label is sent as an empty string, and a value is set only when one is given,
            // so the three-argument overload sends none.
            if(value != null) {
                eb.setValue(value);
            }

            Map<String, String> build = eb.build();
            tracker.send(build);
        }
    }

    public static synchronized void screenView(String screenName) {
        log.info("@GA [SCREEN] " + screenName);

        synchronized (tracker) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


}
