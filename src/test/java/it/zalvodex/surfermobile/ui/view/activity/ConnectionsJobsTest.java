/*
 * Robolectric tests that walk the connection flows from ConnectionsActivity to FirstLevelActivity
 * against a TopMediaServer. StandIn.startServer starts that server before each test, and tearDown
 * stops it afterwards. setUp also resets the app's singletons and the EventBus default instance,
 * so one test's stored connections and subscribers do not reach the next. logIn saves one
 * connection to that server and answers its password prompt; home follows the intent recorded by
 * the finishing ConnectionsActivity into FirstLevelActivity. Because server calls complete later,
 * every check waits through StandIn.await on a condition built from the helpers for the top
 * fragment, the toolbar title and the showing dialog.
 */
package it.zalvodex.surfermobile.ui.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserConnection;
import it.zalvodex.surfermobile.ui.view.attachments.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import topmedia.TopMediaServer;

/** The connection jobs, run from the launcher against the TopMediaService stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsJobsTest {
    /**
     * Reassigned by aFailedDownloadAfterLogInIsShown, so tearDown stops the last server started.
     */
    TopMediaServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server is started before the singletons are reset.
        server = StandIn.startServer();
        resetAppState();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Robolectric keeps static singletons between tests: drop the storage and the event bus. */
    public static void resetAppState() throws Exception {
        // Public and static so that other tests can call it.
        StandIn.resetSingletons();
        // EventBus keeps its default bus in this static field; setting it to null through
        // reflection makes the next EventBus.getDefault() build an empty bus, so subscribers left
        // over from an earlier test are dropped.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Fragment top(BaseActivity activity) {
        // The fragment in content_frame, or null when none is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title_tv)).getText().toString();
    }

    static AlertDialog dialog() {
        // Only an AndroidX AlertDialog that is showing is returned; anything else gives null, so
        // the helper can be used as a wait condition.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static boolean messageShown(String message) {
        // Messages from framework android.app.AlertDialog instances are read here, because
        // dialog() only sees AndroidX ones.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
    }

    static void click(BaseActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Throws if the view is not an EditText.
     */
    static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    ConnectionsActivity logIn(String password) throws Exception {
        Server s = new Server();
        s.setUrl(server.url());
        // The session holds exactly this connection, pointed at the running server's URL.
        SessionManager.getInstance(app).saveUserConnection(UserConnection.newInstance("Office", "mario.rossi", "", false, s, "ARCHIVIO"));
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        StandIn.await(() -> dialog() != null); // the only connection asks for its password at once
        type(dialog().getWindow().getDecorView(), R.id.txtPassword, password);
        // Returns right after confirming, without waiting for the result, so callers can check a
        // failed login as well as a successful one.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    FirstLevelActivity home(ConnectionsActivity connections) throws Exception {
        // The activity finishes once login succeeds.
        StandIn.await(connections::isFinishing);
        // The shadow only records the start, so FirstLevelActivity is built from that intent by
        // hand.
        Intent next = shadowOf(connections).getNextStartedActivity();
        FirstLevelActivity home = Robolectric.buildActivity(FirstLevelActivity.class, next).setup().get();
        // Home is ready once ArchiveSearchFragment is on top.
        StandIn.await(() -> top(home) instanceof ArchiveSearchFragment);
        return home;
    }

    @Test
    public void programStartsOnTheConnectionsScreen() throws Exception {
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        // With no saved connection, the wait ends once the list turns INVISIBLE.
        StandIn.await(() -> activity.findViewById(R.id.connections_lv).getVisibility() == View.INVISIBLE);
        assertTrue(top(activity) instanceof ConnectionsFragment);
        assertEquals("Connections", title(activity));
    }

    @Test
    public void addEditAndDeleteAConnection() throws Exception {
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        click(activity, R.id.btnAddConnection);
        StandIn.await(() -> top(activity) instanceof ConnectionEditorFragment);
        click(activity, R.id.btnServer);
        StandIn.await(() -> top(activity) instanceof ServerListFragment);
        // The first address makes the add fail, so the error message is checked before a working
        // server is added.
        addServer(activity, "127.0.0.1:1");
        StandIn.await(() -> messageShown(activity.getString(R.string.msg_server_add_ko)));
        addServer(activity, server.url());
        ListView servers = activity.findViewById(R.id.list);
        StandIn.await(() -> servers.getCount() == 1);
        // Puts the list in delete mode; the item click selects the server, and the confirm item
        // deletes it.
        shadowOf(activity).clickMenuItem(R.id.menu_server_delete); // deleting the only server empties the list
        servers.performItemClick(servers.getChildAt(0), 0, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_server_delete_confirm);
        StandIn.await(() -> servers.getCount() == 0);
        addServer(activity, server.url());
        StandIn.await(() -> servers.getCount() == 1);

        // Picking the server loads its two archives from the server data.
        servers.performItemClick(null, 0, 0);
        StandIn.await(() -> top(activity) instanceof ArchivesFragment && ((ListView) top(activity).getView().findViewById(R.id.list)).getCount() == 2);
        ((ListView) top(activity).getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        StandIn.await(() -> top(activity) instanceof ConnectionEditorFragment && activity.findViewById(R.id.btnSave).isEnabled());
        assertEquals("ARCHIVIO", ((TextView) activity.findViewById(R.id.archive_tv)).getText().toString());
        type(top(activity).getView(), R.id.connection_name_et, "Office");
        type(top(activity).getView(), R.id.user_name_et, "mario.rossi");
        click(activity, R.id.btnSave);
        StandIn.await(() -> top(activity) instanceof ConnectionsFragment && dialog() != null);
        // Declining the password keeps the new connection saved without logging in.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the password prompt
        ListView list = activity.findViewById(R.id.connections_lv);
        StandIn.await(() -> list.getCount() == 1);
        assertEquals(server.url(), SessionManager.getInstance(app).getUserConnections().get(0).server.getUrl());

        // The row's icon opens the editor on that connection, titled "Edit connection".
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        StandIn.await(() -> top(activity) instanceof ConnectionEditorFragment);
        assertEquals("Edit connection", title(activity));
        type(top(activity).getView(), R.id.connection_name_et, "Office 2");
        click(activity, R.id.btnSave);
        StandIn.await(() -> top(activity) instanceof ConnectionsFragment);
        assertEquals("Office 2", SessionManager.getInstance(app).getUserConnections().get(0).name);
        assertEquals("Connections", title(activity));

        list.getChildAt(0).findViewById(R.id.icon).performClick();
        StandIn.await(() -> top(activity) instanceof ConnectionEditorFragment);
        // Deleting from the editor returns to the list and leaves the session empty.
        click(activity, R.id.btnDelete);
        StandIn.await(() -> top(activity) instanceof ConnectionsFragment);
        assertTrue(SessionManager.getInstance(app).getUserConnections().isEmpty());
        assertEquals("Connections", title(activity));
    }

    @Test
    public void rotatingOnTheArchiveListStartsAgainFromTheConnections() throws Exception {
        ActivityController<ConnectionsActivity> controller = Robolectric.buildActivity(ConnectionsActivity.class).setup();
        ConnectionsActivity activity = controller.get();
        click(activity, R.id.btnAddConnection);
        StandIn.await(() -> top(activity) instanceof ConnectionEditorFragment);
        click(activity, R.id.btnServer);
        StandIn.await(() -> top(activity) instanceof ServerListFragment);
        addServer(activity, server.url());
        ListView servers = activity.findViewById(R.id.list);
        StandIn.await(() -> servers.getCount() == 1);
        servers.performItemClick(null, 0, 0);
        StandIn.await(() -> top(activity) instanceof ArchivesFragment && ((ListView) top(activity).getView().findViewById(R.id.list)).getCount() == 2);
        // After recreation, the screen starts again from ConnectionsFragment and not from the
        // archive list.
        controller.recreate(); // the restored archive list loads from its saved server
        StandIn.await(() -> top(controller.get()) instanceof ConnectionsFragment);
    }

    void addServer(BaseActivity activity, String url) throws Exception {
        // Does not wait for the outcome; callers wait for the error message or for the list count.
        shadowOf(activity).clickMenuItem(R.id.menu_server_add);
        StandIn.await(() -> dialog() != null && dialog().findViewById(R.id.txtServer) != null);
        type(dialog().getWindow().getDecorView(), R.id.txtServer, url);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logInOpensSideMenuAndSearchHome() throws Exception {
        FirstLevelActivity home = home(logIn("tm2024"));
        // A successful login attaches MenuFragment in menu_frame and opens the Search page.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
        assertEquals("Search", title(home));
        assertEquals(3, BaseActivity.menuState);
    }

    @Test
    public void wrongPasswordShowsTheAuthenticationError() throws Exception {
        ConnectionsActivity activity = logIn("wrong");
        // A wrong password shows the authentication error and leaves the connections screen open.
        StandIn.await(() -> messageShown(activity.getString(R.string.authentication_failed)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedDownloadAfterLogInIsShown() throws Exception {
        // Each pass breaks one key of the server data.
        for (String broken : new String[]{"dcmtTypes", "dataLists"}) {
            server.stop();
            // The server's data is read from the stub file, one key is replaced with a string
            // where a list is expected, and the result is served from a temp file.
            JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/topmedia-data.json"))).getAsJsonObject();
            data.addProperty(broken, "not a list");
            File file = File.createTempFile("topmedia", ".json");
            file.deleteOnExit();
            Files.writeString(file.toPath(), data.toString());
            server = TopMediaServer.start(0, file);
            // Earlier passes leave their connection saved; removing them keeps the new one the
            // only connection, so its password prompt opens at once.
            for (UserConnection saved : SessionManager.getInstance(app).getUserConnections())
                SessionManager.getInstance(app).deleteUserConnection(saved);
            ConnectionsActivity activity = logIn("tm2024");
            StandIn.await(() -> messageShown("OPS! Something went wrong."));
            // The loading view is hidden once the error is shown.
            assertEquals(View.GONE, top(activity).getView().findViewById(R.id.loading).getVisibility());
            // Dismissed so that the next pass waits for a dialog of its own.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void logOutFromSettingsReturnsToConnections() throws Exception {
        FirstLevelActivity home = home(logIn("tm2024"));
        click(home, R.id.menuItemSettings);
        StandIn.await(() -> top(home) instanceof SettingsFragment);
        click(home, R.id.btnLogout);
        // Logging out asks for confirmation first.
        StandIn.await(() -> dialog() != null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity waits without consuming the intent, which getNextStartedActivity
        // then takes and checks.
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ConnectionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
