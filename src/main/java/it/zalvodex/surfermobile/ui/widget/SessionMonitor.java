/*
 * Checks the server session on one background thread and tells SessionListener when a refresh
 * fails. start() schedules checkTask at once and then every intervalSeconds, while stop() sets a
 * flag and cancels the schedule. On failure the task cancels its own schedule and calls the
 * listener on the executor thread, not the UI thread. start() must come before stop(), because
 * future is null until then.
 */
package it.zalvodex.surfermobile.ui.widget;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.ui.SurferUtils;

public class SessionMonitor {

    public interface SessionListener{
        void onSessionExpired();
    }

    Context context;
    SessionListener listener;

    ScheduledExecutorService executor = null;
    ScheduledFuture future = null;
    long intervalSeconds = 300; // 5 minuti
    boolean stopped = false;

    public SessionMonitor(Context context, SessionListener listener) {
        executor = Executors.newScheduledThreadPool(1);
        this.context = context;
        this.listener =listener;
    }

    public void start(){
        stopped = false;
        // An initial delay of 0 runs the first check immediately; the executor is kept, so start()
        // can be called again after stop().
        future = executor.scheduleAtFixedRate(checkTask, 0, intervalSeconds, TimeUnit.SECONDS);
    }

    public void stop(){
        SurferUtils.logDebug("STOP checking the session!");
        stopped = true;
        // Passing true interrupts a check in progress; the flag also stops any run that begins
        // after this point.
        future.cancel(true);
    }

    Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if(stopped) return;
            SurferUtils.logDebug("Check the session!");
            TopMediaClient client = new TopMediaClient(context);
            // A new client is built for each check; false from refreshSession counts as an expired
            // session.
            if (!client.refreshSession()) {
                SurferUtils.logDebug("THE SESSION IS EXIPRED!");
                future.cancel(true);
                listener.onSessionExpired();
            }
        }
    };

}
