package com.dalnedor.android.utils;

import android.os.SystemClock;
import android.util.Log;

public final class Analysis {

    private Analysis() {
    }

    /**
     * Logs one step of a function under the tag, with the time since boot, so the steps of a run
     * can be timed against each other.
     */
    public static void analyzePerformances(String tag, String functionName, int step, String... extras) {
        StringBuilder sb = new StringBuilder();
        sb.append(functionName).append(" step ").append(step).append(" at ").append(SystemClock.elapsedRealtime()).append(" ms");
        if (extras != null) {
            for (String extra : extras) {
                sb.append(' ').append(extra);
            }
        }
        Log.d(tag, sb.toString());
    }
}
