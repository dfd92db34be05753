/*
 * Runs when a push notification is tapped and decides which screen to open. It reads the payload
 * from the intent and compares its archive and user with the login held by DocumentService. On a
 * match it starts FirstLevelActivity, otherwise ConnectionsActivity, passing the payload along in
 * a fresh task.
 */
package it.zalvodex.surfermobile.framework.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.model.Login;
import it.zalvodex.surfermobile.ui.view.activity.ConnectionsActivity;
import it.zalvodex.surfermobile.ui.view.activity.FirstLevelActivity;

public class ZalvoDexOpenPushService extends IntentService {

    public static Intent createIntent(Context context, PushNotificationData data) {
        Intent intent = new Intent(context, ZalvoDexOpenPushService.class);
        intent.putExtra("EXTRA_NOTIFICATION", data);
        return intent;
    }

    public ZalvoDexOpenPushService() {
        super("ZalvoDexPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            PushNotificationData data = (PushNotificationData) intent.getSerializableExtra("EXTRA_NOTIFICATION");

            boolean alreadyLogged = false;
            if (data != null) {
                Login login = DocumentService.getInstance(this).getLogin();
                // All four strings must be non-null and match ignoring case. For example, archive
                // ab12 with user Anna matches a login of AB12 and anna. A null payload leads to
                // ConnectionsActivity.
                if (login != null && login.archiveId != null && data.archiveId != null &&
                        login.archiveId.equalsIgnoreCase(data.archiveId) && login.userName != null &&
                        data.userName != null && login.userName.equalsIgnoreCase(data.userName)) {
                    alreadyLogged = true;
                }
            }

            Intent nextActivity;
            if (alreadyLogged) {
                nextActivity = FirstLevelActivity.newIntent(this, data);
            } else {
                nextActivity = ConnectionsActivity.newIntent(this, data);
            }

            // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK discards any
            // existing task so the chosen screen starts alone.
            nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextActivity);
        } catch (Exception e) {

        }
    }
}
