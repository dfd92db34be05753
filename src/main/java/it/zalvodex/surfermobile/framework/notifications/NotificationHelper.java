/*
 * Keeps push settings in the shared preferences file sp_topmedia and posts status-bar
 * notifications. The token upload path reads and writes the registration ID and the enabled flag
 * here. showNotification and showPushNotification both funnel into postNotification. The push
 * variant first wraps the payload in a PendingIntent that starts ZalvoDexOpenPushService when the
 * notification is tapped. Every notification is posted under the same ID, so a newer one replaces
 * the one already shown.
 */
package it.zalvodex.surfermobile.framework.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import it.zalvodex.surfermobile.R;

public class NotificationHelper {

    /**
     * Returns an empty string when no ID has been saved, which TokenSendTask treats as nothing to
     * unregister.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sp_topmedia", Context.MODE_MULTI_PROCESS);
        final String key = "sp_push_registration_id";
        return prefs.getString(key, "");
    }

    public static void saveRegistrationId(Context context, String tokenId) {
        final SharedPreferences.Editor edit = context.getSharedPreferences("sp_topmedia", Context.MODE_MULTI_PROCESS).edit();
        final String key = "sp_push_registration_id";
        edit.putString(key, tokenId);
        edit.apply();
    }

    public static void setPushEnabled(Context context, boolean enable) {
        final SharedPreferences.Editor edit = context.getSharedPreferences("sp_topmedia", Context.MODE_MULTI_PROCESS).edit();
        final String key = "sp_push_enabled";
        edit.putBoolean(key, enable);
        edit.apply();
    }

    /**
     * Defaults to true, so push stays on until setPushEnabled(false) has been stored.
     */
    public static boolean isPushEnabled(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("sp_topmedia", Context.MODE_MULTI_PROCESS);
        final String key = "sp_push_enabled";
        return prefs.getBoolean(key, true);
    }

    static void showNotification(Context context, String title, String message) {
        postNotification(context, title, message, null);
    }

    static void showPushNotification(Context context, PushNotificationData data) {
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for this
            // service and replaces its extras, so the most recent payload is the one delivered.
            PendingIntent intent = PendingIntent.getService(context, 0, ZalvoDexOpenPushService.createIntent(context, data), PendingIntent.FLAG_UPDATE_CURRENT);
            postNotification(context, context.getString(R.string.app_name), data.message, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void postNotification(Context context, String title, String message, PendingIntent intent) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        final NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true) // Hide the notification after its selected
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(3);

        if (intent != null) {
            notifyBuilder.setContentIntent(intent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // From Android O a notification needs an existing channel, so the channel is created
            // before notify; repeating the call for an existing channel does not reset its
            // importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelTitle = "Channel human readable title";
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed ID 0 makes each call replace the previous notification instead of stacking
            // a new one.
            notificationManager.notify(0, notifyBuilder.build());
        }
    }
}
