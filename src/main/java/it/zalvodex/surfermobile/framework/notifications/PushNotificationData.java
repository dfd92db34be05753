/*
 * Carries a push message together with the user name and archive ID it was addressed to, which
 * ZalvoDexOpenPushService compares against the stored login.
 */
package it.zalvodex.surfermobile.framework.notifications;

import java.io.Serializable;

/**
 * Serializable so it can travel as an intent extra to ZalvoDexOpenPushService.
 */
public class PushNotificationData implements Serializable {

    public String message;
    public String userName;
    public String archiveId;

    public static PushNotificationData of(String message, String userName, String archiveId) {
        PushNotificationData data = new PushNotificationData();
        data.message = message;
        data.userName = userName;
        data.archiveId = archiveId;
        return data;
    }
}
