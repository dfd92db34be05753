/*
 * Checks that SessionManager, taken from its singleton after a reset, keeps servers, user
 * connections and user defaults. The first test adds two servers, saves one connection twice with
 * a changed name, then saves defaults twice and reads them back, also through SurferUtils, before
 * deleting the connection. The second test shows that removing servers keeps the defaults while
 * their server remains and clears them once it is gone. No server is started; the URLs are only
 * stored.
 */
package it.zalvodex.surfermobile.framework.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserConnection;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    Context context;
    SessionManager sessions;

    @Before
    public void setUp() throws Exception {
        // The reset comes before getInstance so the manager starts without servers from an earlier
        // test; the count of 2 below depends on that.
        StandIn.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        sessions = SessionManager.getInstance(context);
    }

    @Test
    public void keepsServersConnectionsAndDefaults() {
        assertTrue(sessions.addServer(context, "http://127.0.0.1:8090", "Sede"));
        assertTrue(sessions.addServer(context, "http://127.0.0.1:8091", "Filiale"));
        List<Server> servers = sessions.getServers();
        assertEquals(2, servers.size());
        assertTrue(sessions.hasServer("http://127.0.0.1:8091"));
        assertFalse(sessions.hasServer("http://127.0.0.1:9999"));

        Server sede = servers.get(0);
        UserConnection connection = UserConnection.newInstance("Ufficio", "mario.rossi", "", true, sede, "ARCHIVIO");
        assertTrue(sessions.saveUserConnection(connection));
        connection.name = "Ufficio centrale";
        // A second save after a rename updates the same connection: the count stays 1 and the new
        // name is read back by user name and archive.
        assertTrue(sessions.saveUserConnection(connection));
        assertEquals(1, sessions.getUserConnections().size());
        UserConnection found = sessions.getUserConnection("mario.rossi", "ARCHIVIO");
        assertEquals("Ufficio centrale", found.name);
        // The stored connection still refers to the first server, checked by its URL.
        assertEquals("http://127.0.0.1:8090", found.server.getUrl());

        UserDefaults defaults = new UserDefaults();
        defaults.setServer(sede);
        defaults.setLanguage(SurferUtils.getDefaultLanguage(context));
        defaults.setMaxNumberOfRowReturned(25);
        assertTrue(sessions.saveUserDefaults(defaults));
        // Saving the same defaults again must also succeed, so saving is not limited to the first
        // time.
        assertTrue(sessions.saveUserDefaults(defaults));
        assertEquals("Sede", sessions.getUserDefaults().getServer().getName());
        // The language key read back must be the one getDefaultLanguage gave, expected to be 3.
        assertEquals(3, sessions.getUserDefaults().getLanguage().key);
        // SurferUtils is expected to return the saved row limit of 25.
        assertEquals(25, SurferUtils.getMaxRowsReturned(context));

        assertTrue(sessions.deleteUserConnection(found));
        assertTrue(sessions.getUserConnections().isEmpty());
    }

    @Test
    public void removingTheDefaultServerClearsTheDefaults() {
        sessions.addServer(context, "http://127.0.0.1:8090", "Sede");
        sessions.addServer(context, "http://127.0.0.1:8091", "Filiale");
        UserDefaults defaults = new UserDefaults();
        defaults.setServer(sessions.getServers().get(0));
        sessions.saveUserDefaults(defaults);

        // subList(1, 2) holds only the second server, which is not the default one, so the
        // defaults survive.
        sessions.removeServers(sessions.getServers().subList(1, 2));
        assertEquals("Sede", sessions.getUserDefaults().getServer().getName());

        sessions.removeServers(sessions.getServers());
        assertTrue(sessions.getServers().isEmpty());
        // Once every server, the default one included, is removed, getUserDefaults returns null.
        assertNull(sessions.getUserDefaults());
    }
}
