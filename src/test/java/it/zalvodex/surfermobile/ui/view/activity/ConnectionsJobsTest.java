package it.zalvodex.surfermobile.ui.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.AppState;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserConnection;
import it.zalvodex.surfermobile.ui.view.attachments.ArchiveSearchFragment;
import it.zalvodex.surfermobile.ui.view.attachments.ArchivesFragment;
import it.zalvodex.surfermobile.ui.view.attachments.ConnectionEditorFragment;
import it.zalvodex.surfermobile.ui.view.attachments.ConnectionsFragment;
import it.zalvodex.surfermobile.ui.view.attachments.MenuFragment;
import it.zalvodex.surfermobile.ui.view.attachments.ServerListFragment;
import it.zalvodex.surfermobile.ui.view.attachments.SettingsFragment;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import topmedia.TopMediaServer;

/** The connection jobs, run from the launcher against the TopMediaService stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsJobsTest {
    TopMediaServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        AppState.reset();
        server = TopMediaServer.start(0, new File("stubs/server/topmedia-data.json"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Fragment top(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title_tv)).getText().toString();
    }

    static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static String dialogMessage() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : "";
    }

    UserConnection saveConnection(String archiveId) {
        Server s = new Server();
        s.setUrl(server.url());
        s.setName("stand-in");
        UserConnection c = UserConnection.newInstance("Office", "mario.rossi", "", false, s, archiveId);
        SessionManager.getInstance(app).saveUserConnection(c);
        return c;
    }

    @Test
    public void programStartsOnTheConnectionsScreen() throws Exception {
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        await(() -> top(activity) instanceof ConnectionsFragment);
        assertEquals("Connections", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddConnection).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.connections_lv).getVisibility());
    }

    @Test
    public void addEditAndDeleteAConnection() throws Exception {
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        await(() -> top(activity) instanceof ConnectionsFragment);
        activity.findViewById(R.id.btnAddConnection).performClick();
        await(() -> top(activity) instanceof ConnectionEditorFragment);
        assertEquals("New connection", title(activity));
        activity.findViewById(R.id.btnServer).performClick();
        await(() -> top(activity) instanceof ServerListFragment);

        addServer(activity, "127.0.0.1:1");
        await(() -> dialogMessage().equals(activity.getString(R.string.msg_server_add_ko)));
        addServer(activity, server.url());
        await(() -> ((ListView) activity.findViewById(R.id.list)).getCount() == 1);

        ListView servers = activity.findViewById(R.id.list);
        servers.performItemClick(servers.getChildAt(0), 0, 0);
        await(() -> top(activity) instanceof ArchivesFragment && ((ListView) top(activity).getView().findViewById(R.id.list)).getCount() == 2);
        ListView archives = top(activity).getView().findViewById(R.id.list);
        archives.performItemClick(archives.getChildAt(0), 0, 0);
        await(() -> top(activity) instanceof ConnectionEditorFragment && activity.findViewById(R.id.btnSave).isEnabled());
        assertEquals("ARCHIVIO", ((TextView) activity.findViewById(R.id.archive_tv)).getText().toString());

        ((EditText) activity.findViewById(R.id.connection_name_et)).setText("Office");
        ((EditText) activity.findViewById(R.id.user_name_et)).setText("mario.rossi");
        activity.findViewById(R.id.btnSave).performClick();
        await(() -> top(activity) instanceof ConnectionsFragment && latestDialog() != null);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView list = activity.findViewById(R.id.connections_lv);
        await(() -> list.getCount() == 1);
        UserConnection saved = SessionManager.getInstance(app).getUserConnections().get(0);
        assertEquals("ARCHIVIO", saved.archiveId);
        assertEquals(server.url(), saved.server.getUrl());

        list.getChildAt(0).findViewById(R.id.icon).performClick();
        await(() -> top(activity) instanceof ConnectionEditorFragment);
        assertEquals("Edit connection", title(activity));
        ((EditText) activity.findViewById(R.id.connection_name_et)).setText("Office 2");
        activity.findViewById(R.id.btnSave).performClick();
        await(() -> "Office 2".equals(SessionManager.getInstance(app).getUserConnections().get(0).name));

        await(() -> top(activity) instanceof ConnectionsFragment);
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        await(() -> top(activity) instanceof ConnectionEditorFragment);
        activity.findViewById(R.id.btnDelete).performClick();
        await(() -> top(activity) instanceof ConnectionsFragment && SessionManager.getInstance(app).getUserConnections().isEmpty());
    }

    void addServer(BaseActivity activity, String url) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_server_add);
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.txtServer) != null);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.txtServer)).setText(url);
        ((EditText) dialog.findViewById(R.id.txtServerName)).setText("stand-in");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    ConnectionsActivity logIn(String password) throws Exception {
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        await(() -> latestDialog() != null);
        ((EditText) latestDialog().findViewById(R.id.txtPassword)).setText(password);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void logInOpensSideMenuAndSearchHome() throws Exception {
        saveConnection("ARCHIVIO");
        ConnectionsActivity activity = logIn("tm2024");
        await(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstLevelActivity.class.getName(), next.getComponent().getClassName());

        FirstLevelActivity home = Robolectric.buildActivity(FirstLevelActivity.class, next).setup().get();
        await(() -> top(home) instanceof ArchiveSearchFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
        assertEquals("Search", title(home));
        assertEquals(3, BaseActivity.menuState);
    }

    @Test
    public void wrongPasswordShowsTheAuthenticationError() throws Exception {
        saveConnection("ARCHIVIO");
        ConnectionsActivity activity = logIn("wrong");
        await(() -> dialogMessage().equals(activity.getString(R.string.authentication_failed)));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void logOutFromSettingsReturnsToConnections() throws Exception {
        saveConnection("ARCHIVIO");
        ConnectionsActivity start = logIn("tm2024");
        await(() -> start.isFinishing());
        FirstLevelActivity home = Robolectric.buildActivity(FirstLevelActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        await(() -> top(home) instanceof ArchiveSearchFragment);

        home.findViewById(R.id.menuItemSettings).performClick();
        await(() -> top(home) instanceof SettingsFragment);
        home.findViewById(R.id.btnLogout).performClick();
        await(() -> latestDialog() != null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ConnectionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
