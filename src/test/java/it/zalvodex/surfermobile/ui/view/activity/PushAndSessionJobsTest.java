/*
 * Drives two FirstLevelActivity flows after a login against a local TopMediaServer: a data message
 * that becomes a notification whose tap opens the workflow results, and a session ended on the
 * server that sends the user back to ConnectionsActivity. The @Before method starts the server,
 * clears app state through ConnectionsJobsTest.resetAppState, points the app at the server and
 * logs in, in that order, so each test starts with a live session. Screen state arrives
 * asynchronously, so every step waits with StandIn.await on a condition instead of reading the UI
 * at once.
 */
package it.zalvodex.surfermobile.ui.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.notifications.ZalvoDexFirebaseMessagingService;
import it.zalvodex.surfermobile.framework.notifications.ZalvoDexOpenPushService;
import it.zalvodex.surfermobile.ui.view.attachments.SearchResultsFragment2;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import topmedia.TopMediaServer;

/** Push delivered through the Firebase stand-in, and the session kept by the stand-in, after login. */
@RunWith(RobolectricTestRunner.class)
public class PushAndSessionJobsTest {
    TopMediaServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        server = StandIn.startServer();
        ConnectionsJobsTest.resetAppState();
        StandIn.pointAt(app, server);
        StandIn.logIn(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aDataMessageShowsANotificationWhoseTapOpensTheWorkflowList() throws Exception {
        ZalvoDexFirebaseMessagingService messaging = Robolectric.buildService(ZalvoDexFirebaseMessagingService.class).create().get();
        // The data names the archive and user of the logged-in session and the text that the
        // notification must show.
        messaging.onMessageReceived(new RemoteMessage("topmedia",
                Map.of("archiveID", "ARCHIVIO", "userName", "mario.rossi", "message", "Nuovo documento da approvare"), null));
        // getNotification(0) reads the notification posted with id 0, so the service is expected
        // to use that id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Nuovo documento da approvare", shadowOf(notification).getContentText().toString());

        notification.contentIntent.send();
        // Sending the content intent only records a started service, because Robolectric does not
        // run it, so the recorded intent is handed to ZalvoDexOpenPushService and handled here.
        Robolectric.buildIntentService(ZalvoDexOpenPushService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstLevelActivity.class.getName(), next.getComponent().getClassName());
        FirstLevelActivity home = Robolectric.buildActivity(FirstLevelActivity.class, next).setup().get();
        // The workflow list counts as open only when the top fragment is SearchResultsFragment2
        // and its list shows two rows.
        StandIn.await(() -> ConnectionsJobsTest.top(home) instanceof SearchResultsFragment2
                && ((StickyListHeadersListView) home.findViewById(R.id.listview)).getCount() == 2);
        assertEquals("Workflow", ConnectionsJobsTest.title(home));
    }

    @Test
    public void aDroppedSessionReturnsToTheConnectionsScreen() throws Exception {
        // setup brings the activity to the resumed state while the session is still valid.
        ActivityController<FirstLevelActivity> home = Robolectric.buildActivity(FirstLevelActivity.class).setup();
        new TopMediaClient(app).logout(); // the stand-in drops the session
        home.pause().stop().start(); // back in front, the session is checked at once
        // Finishing the activity and starting ConnectionsActivity is how the dropped session
        // shows; the check answers asynchronously, hence the wait.
        StandIn.await(() -> home.get().isFinishing());
        assertEquals(ConnectionsActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
