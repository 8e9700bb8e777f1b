package util;

import android.os.SystemClock;

/** Tells an event that comes sooner than a given interval after the last one let through. */
public final class ClickThrottle {
    private static long lastTime;

    private ClickThrottle() {
    }

    public static synchronized boolean isTooFrequent(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < intervalMillis) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
