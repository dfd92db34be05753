/*
 * Sets up process-wide state when the application starts: it stores the package name in a static
 * field, applies any stored language to the base resources, then installs crash reporting.
 * Failures in the language step are logged and swallowed, so crash reporting is still set up. The
 * installed handler wraps whichever default uncaught-exception handler existed before it, sending
 * each uncaught exception to Crashlytics with device details and then passing it on.
 */
package it.zalvodex.surfermobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.zalvodex.surfermobile.model.SmLanguage;

import java.util.Locale;

public class App extends MultiDexApplication {

    private Locale locale = null;
    /**
     * Set in onCreate; it stays null until the application object has been created.
     */
    public static String packageName;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        packageName = getApplicationContext().getPackageName();

        try {
            Configuration config = getBaseContext().getResources().getConfiguration();

            // Apply the stored language, if any, as the app locale
            SmLanguage defLang=SurferUtils.getDefaultLanguage(this);
            // Only when a language has been stored are the JVM default locale and the base
            // context's resource configuration switched to it, so later resource lookups use that
            // language.
            if (defLang!=null) {
                locale = new Locale(defLang.valueShort);
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        }
        catch (Exception e) {
            // Any failure here only skips the language step; onCreate still goes on to initialise
            // crash reporting.
            Log.d("DEBUG", "SurferMobileApplication: " + e.getLocalizedMessage());
        }

        initCrashReporting();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initCrashReporting() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        // The CrashReporter must be built before it replaces the default, because its constructor
        // saves whichever handler is current at that moment.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
    }

    // Records device details and the exception, then hands over to the previous handler
    public static class CrashReporter implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultHandler;

        CrashReporter() {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            //get the crashlytics instance

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.setCustomKey("VERSION.RELEASE", Build.VERSION.RELEASE);
            crashlytics.setCustomKey("VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);
            crashlytics.setCustomKey("VERSION.SDK", Integer.toString(Build.VERSION.SDK_INT));
            crashlytics.setCustomKey("BOARD", Build.BOARD);
            crashlytics.setCustomKey("BRAND", Build.BRAND);
            crashlytics.setCustomKey("DEVICE", Build.DEVICE);
            crashlytics.setCustomKey("FINGERPRINT", Build.FINGERPRINT);
            crashlytics.setCustomKey("HOST", Build.HOST);
            crashlytics.setCustomKey("ID", Build.ID);

            // The device details are set as custom keys before the exception is recorded, so the
            // report carries them.
            crashlytics.recordException(e);

            // Handing on to the saved handler keeps the crash handling that was in place before
            // this one was installed.
            defaultHandler.uncaughtException(t, e);
        }
    }
}
