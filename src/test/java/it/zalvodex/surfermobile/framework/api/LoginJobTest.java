/*
 * Runs the login flow under Robolectric against a local TopMediaServer. TopMediaClient.login fills
 * a ServiceResult with a Login, DocumentService saves it, and a client built from the context
 * afterwards fetches document types and data lists for the database to cache. setUp starts the
 * server, resets singletons and points the app's settings at it before each test, and tearDown
 * stops it, so no test inherits another's state. The request helper fixes every field except user
 * and password, so the two tests differ only in credentials.
 */
package it.zalvodex.surfermobile.framework.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.api.model.LoginRequest;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.model.DataList;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.Login;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.UserDefaults;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import topmedia.TopMediaServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    TopMediaServer server;
    Context context;
    UserDefaults defaults;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // pointAt returns the UserDefaults whose language key request() reads, so it must run
        // before any request is built.
        defaults = StandIn.pointAt(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Built as ConnectionsFragment.LoginTask builds it. */
    LoginRequest request(String user, String password) {
        LoginRequest request = new LoginRequest();
        request.setAppModuleId(8);
        request.setUserName(user);
        request.setPassword(password);
        request.setArchiveId("ARCHIVIO");
        request.setSessionId("");
        request.setDomain(null);
        request.setAuthenticationMode(10); // no domain
        // The culture id is the key of the language that pointAt stored, and the first test
        // expects the saved login's cultureID to be 3.
        request.setCultureId(defaults.getLanguage().key);
        return request;
    }

    @Test
    public void logsInAndCachesDocumentTypesAndDataLists() {
        ServiceResult<Login> login = new ServiceResult<>();
        new TopMediaClient(context).login(request("Mario.Rossi", "tm2024"), login);
        assertFalse(login.isFailed());
        DocumentService database = DocumentService.getInstance(context);
        // The login is saved before the next client is created, because a client built from the
        // context works with the session of the saved login, as TopMediaClientTest shows with an
        // expired one.
        database.saveLogin(login.getValue());

        TopMediaClient client = new TopMediaClient(context);
        ServiceResult<List<DcmtTypeLightDescriptor>> types = new ServiceResult<>();
        client.getDcmtTypes(types);
        // Both saves must report success; a save that stores nothing would make the later reads
        // fail with less clear errors.
        assertTrue(database.saveDcmtTypes(types.getValue()));
        ServiceResult<List<DataList>> lists = new ServiceResult<>();
        client.getDataLists(lists);
        assertTrue(database.saveDataLists(lists.getValue()));

        Login saved = database.getLogin();
        assertEquals(login.getValue().sessionId, saved.sessionId);
        // The user name was sent in mixed case but is expected back in lower case.
        assertEquals("mario.rossi", saved.userName);
        assertEquals(3, saved.cultureID);

        // "Riservati" denies view and search, so it is left out; the rest come in sequence order
        List<String> names = new ArrayList<>();
        // Each entry joins the localized name and tId, so one string comparison checks order and
        // identity together.
        for (DcmtTypeLightDescriptor type : database.getViewableDcmtTypes())
            names.add(type.dcmtTypeNameLocalized + "/" + type.tId);
        assertEquals("[Fatture/10, Contratti/11, Fatture elettroniche/4, Bozze/13, Da approvare/20]", names.toString());

        MetadataLightDescriptor state = null;
        // The metadata with mid 104 is picked out of type 10's viewable metadata; its dataListID
        // then indexes the cached data lists, whose item 1 must have description Pagata and value
        // P.
        for (MetadataLightDescriptor m : database.getViewableMetadataByTid(10))
            if (m.mid == 104) state = m;
        assertNotNull(state);
        assertEquals("Pagata", database.getDataList(state.dataListID).dataListItems[1].description);
        assertEquals("P", database.getDataList(state.dataListID).dataListItems[1].value);
        // Type 4 is expected to name itself as its template.
        assertEquals(4, database.getDcmtTypeByTid(4).templateTid);
    }

    @Test
    public void wrongPasswordEndsInFailure() {
        ServiceResult<Login> login = new ServiceResult<>();
        new TopMediaClient(context).login(request("mario.rossi", "wrong"), login);
        // isDone is checked as well as isFailed, so the result must be finished and not merely
        // unset.
        assertTrue(login.isDone());
        assertTrue(login.isFailed());
        // For this login the expected error is the status code as text.
        assertEquals("500", login.getError());
    }
}
