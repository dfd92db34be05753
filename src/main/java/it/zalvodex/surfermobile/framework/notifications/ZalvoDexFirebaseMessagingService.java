/*
 * Receives Firebase Cloud Messaging callbacks and turns them into local notifications through
 * NotificationHelper. A data message that names an archive becomes a push notification that opens
 * the app for that archive and user. Any other data message that has a notification part shows
 * that part's title and body. Send errors and server-side message deletions show a plain notice.
 */
package it.zalvodex.surfermobile.framework.notifications;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.commons.lang3.StringUtils;

public class ZalvoDexFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = ZalvoDexFirebaseMessagingService.class.getSimpleName();

    /**
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            String archiveId = remoteMessage.getData().get("archiveID");
            // An empty or missing archiveID falls through to the plain notification, so the
            // message and userName entries are read only when an archive is named.
            if (!StringUtils.isEmpty(archiveId)) {
                NotificationHelper.showPushNotification(this,
                        PushNotificationData.of(
                                remoteMessage.getData().get("message"),
                                remoteMessage.getData().get("userName"),
                                archiveId
                        )
                );
            } else if (remoteMessage.getNotification() != null) {
                NotificationHelper.showNotification(this,
                        remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody());
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        NotificationHelper.showNotification(this, "", "Send error: " + msgId);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        NotificationHelper.showNotification(this, "", "Deleted messages on server");
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // Intentionally left empty.
    }
}
