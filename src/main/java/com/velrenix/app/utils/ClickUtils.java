package com.velrenix.app.utils;

import android.os.SystemClock;
import android.util.SparseLongArray;

/**
 * Debounces taps per view id.
 */
public class ClickUtils {

    private static final long MIN_INTERVAL_MS = 500;
    private static final SparseLongArray sLastClick = new SparseLongArray();

    /**
     * True when an accepted tap on the same view id happened less than 500 ms ago; the caller then
     * ignores this tap.
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        int index = sLastClick.indexOfKey(viewId);
        if (index >= 0) {
            long delta = now - sLastClick.valueAt(index);
            if (delta >= 0 && delta < MIN_INTERVAL_MS)
                return true;
        }
        sLastClick.put(viewId, now);
        return false;
    }
}
