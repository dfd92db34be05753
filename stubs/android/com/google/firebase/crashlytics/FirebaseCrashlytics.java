// Stand-in for Firebase Crashlytics (not served here): keeps the custom keys and logs recorded exceptions locally.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, String> keys = new LinkedHashMap<>();
    /**
     * Starts false in this stub, so nothing is logged until it is enabled; in Crashlytics,
     * collection is on by default.
     */
    private boolean enabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public void recordException(Throwable throwable) {
        if (enabled)
            Log.e("Crashlytics", "crash report " + keys, throwable);
    }
}
