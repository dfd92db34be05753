/*
 * Uploads a push registration token on a background thread. When push is enabled, it unregisters
 * the previously stored token if that token differs, registers the new one through TopMediaClient
 * and saves it as the current ID. It then logs on the main thread. Each instance can be sent only
 * once, because AsyncTask allows a single execute.
 */
package it.zalvodex.surfermobile.framework.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;

public class TokenSendTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = TokenSendTask.class.getSimpleName();

    private final Context context;
    private final String token;

    public static TokenSendTask create(Context context, String token) {
        return new TokenSendTask(context, token);
    }

    private TokenSendTask(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    /**
     * Calling send a second time on the same instance throws IllegalStateException from
     * AsyncTask.execute.
     */
    public void send() throws IllegalStateException {
        execute(null, null, null);
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (NotificationHelper.isPushEnabled(context)) {
                TopMediaClient client = new TopMediaClient(context);
                String prev = NotificationHelper.getRegistrationId(context);
                // Unregister a previously stored token that differs from the new one
                if (!StringUtils.isEmpty(prev) && !prev.equals(token)) {
                    ServiceResult<Boolean> unreg = new ServiceResult<>();
                    client.unregisterPushDevice(prev, unreg);
                }

                ServiceResult<Boolean> reg = new ServiceResult<>();
                client.registerPushDevice(token, reg);

                // Saving after registering makes this token the one compared on the next run, so a
                // repeat with the same token skips the unregister step.
                NotificationHelper.saveRegistrationId(context, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        logSent(aVoid);
    }

    protected void logSent(Void aVoid) {
        Log.i(TAG, "Token sent to server");
    }
}
