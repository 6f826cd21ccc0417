// Stand-in for Google Analytics v4's Logger, which no registry serves: only the members
// utils/GA.java calls.
package com.google.android.gms.analytics;

public class Logger {
    int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;
    }
}
